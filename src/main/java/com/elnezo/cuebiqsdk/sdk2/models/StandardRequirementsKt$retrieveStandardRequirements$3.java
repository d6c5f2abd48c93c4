/*
 * Stateless two-argument lambda that combines two ElnezoErrors into one by calling e1.merge(e2),
 * so the first error is the receiver of the merge. It captures nothing, so the single INSTANCE is
 * shared.
 */
package com.elnezo.cuebiqsdk.sdk2.models;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError;

final class StandardRequirementsKt$retrieveStandardRequirements$3 extends Lambda<ElnezoError> implements Function2<ElnezoError, ElnezoError, ElnezoError> {
    public static final StandardRequirementsKt$retrieveStandardRequirements$3 INSTANCE = new StandardRequirementsKt$retrieveStandardRequirements$3();

    StandardRequirementsKt$retrieveStandardRequirements$3() {
        super(2);
    }

    public final ElnezoError invoke(ElnezoError e1, ElnezoError e2) {
        Intrinsics.checkParameterIsNotNull(e1, "e1");
        Intrinsics.checkParameterIsNotNull(e2, "e2");
        // Argument order matters: e1 is the receiver and e2 is passed to its merge.
        return e1.merge(e2);
    }
}
