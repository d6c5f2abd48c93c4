/*
 * Performs an atomic read-change-write of the stored SDKStatus.
 */
package com.elnezo.cuebiqsdk.sdk2;

import com.elnezo.cuebiqsdk.sdk2.models.SDKStatus;

import kotlin.jvm.functions.Function1;

public final class SDKStatusAccessorKt {
    public static final void modify(SDKStatusAccessor accessor, Function1<? super SDKStatus, SDKStatus> change) {
        // get and set synchronize on the same accessor, and the lock is reentrant. Holding it
        // across both calls stops a concurrent modify from losing an update in between.
        synchronized (accessor) {
            accessor.set(change.invoke(accessor.get()));
        }
    }
}
