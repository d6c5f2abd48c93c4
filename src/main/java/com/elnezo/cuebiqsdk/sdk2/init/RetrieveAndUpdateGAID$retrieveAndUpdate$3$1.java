/*
 * Kotlin lambda object that takes an SDKStatus and returns a copy whose consent has gone through
 * ConsentKt.updatingGAIDIfNeeded with the captured available GAID. Its body is the same as the
 * inline status-modifying function in RetrieveAndUpdateGAID.
 */
package com.elnezo.cuebiqsdk.sdk2.init;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.elnezo.cuebiqsdk.sdk2.models.SDKStatus;
import com.elnezo.cuebiqsdk.sdk2.models.consent.ConsentKt;
import com.elnezo.cuebiqsdk.sdk2.models.consent.GAID;

final class RetrieveAndUpdateGAID$retrieveAndUpdate$3$1 extends Lambda<SDKStatus> implements Function1<SDKStatus, SDKStatus> {
    /**
     * Set once in the constructor and passed unchanged to updatingGAIDIfNeeded on every invoke.
     */
    final /* synthetic */ GAID.Available gaidModel;

    RetrieveAndUpdateGAID$retrieveAndUpdate$3$1(GAID.Available gaidModel) {
        super(1);
        this.gaidModel = gaidModel;
    }

    public final SDKStatus invoke(SDKStatus sdkStatus) {
        Intrinsics.checkParameterIsNotNull(sdkStatus, "$receiver");
        return sdkStatus.copy(ConsentKt.updatingGAIDIfNeeded(sdkStatus.getConsent(), gaidModel));
    }
}
