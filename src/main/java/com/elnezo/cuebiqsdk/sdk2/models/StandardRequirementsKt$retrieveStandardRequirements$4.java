/*
 * Stateless lambda that builds StandardRequirements from a pair of strings. The pair's two values
 * are added to the SDK version and the OS version, both read from the global environment each time
 * it is invoked.
 */
package com.elnezo.cuebiqsdk.sdk2.models;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.elnezo.cuebiqsdk.sdk2.GlobalKt;
import com.elnezo.cuebiqsdk.sdk2.extension.Tuple2;

final class StandardRequirementsKt$retrieveStandardRequirements$4 extends Lambda<StandardRequirements> implements Function1<Tuple2<String, String>, StandardRequirements> {
    public static final StandardRequirementsKt$retrieveStandardRequirements$4 INSTANCE = new StandardRequirementsKt$retrieveStandardRequirements$4();

    StandardRequirementsKt$retrieveStandardRequirements$4() {
        super(1);
    }

    public final StandardRequirements invoke(Tuple2<String, String> it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        // The pair's values become the first two fields in order. The OS version is unboxed to an
        // int and written as a decimal string, so 29 becomes "29".
        return new StandardRequirements(it.getValue1(), it.getValue2(), GlobalKt.getCurrent().getElnezoSDKVersion().invoke(), String.valueOf(GlobalKt.getCurrent().getOsVersion().invoke().intValue()));
    }
}
