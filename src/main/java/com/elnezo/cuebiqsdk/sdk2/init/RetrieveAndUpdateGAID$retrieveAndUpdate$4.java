/*
 * Kotlin lambda object whose typed invoke only checks that the available GAID is non-null and
 * returns nothing. It captures no state, so the single INSTANCE can be shared.
 */
package com.elnezo.cuebiqsdk.sdk2.init;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import com.elnezo.cuebiqsdk.sdk2.models.consent.GAID;

final class RetrieveAndUpdateGAID$retrieveAndUpdate$4 extends Lambda implements Function1 {
    public static final RetrieveAndUpdateGAID$retrieveAndUpdate$4 INSTANCE = new RetrieveAndUpdateGAID$retrieveAndUpdate$4();

    RetrieveAndUpdateGAID$retrieveAndUpdate$4() {
        super(1);
    }

    @Override
    public Object invoke(Object o) {
        invoke((GAID.Available) o);
        return Unit.INSTANCE;
    }

    public final void invoke(GAID.Available it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
    }
}
