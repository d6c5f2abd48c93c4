/*
 * Kotlin extension helpers that pull the location part and the timestamp out of a Category,
 * treating Both as a holder of its location.
 */
package com.elnezo.cuebiqsdk.sdk2.models;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

import java.util.Date;

public final class InfoKt {
    /**
     * Location returns itself and Both returns its inner location; any other case, such as Event,
     * returns null.
     */
    public static final Category.Location getLocation(Category $receiver) {
        Intrinsics.checkParameterIsNotNull($receiver, "$this$getLocation");
        if ($receiver instanceof Category.Location) {
            return (Category.Location) $receiver;
        }
        if ($receiver instanceof Category.Both) {
            return ((Category.Both) $receiver).getLocation();
        }
        return null;
    }

    /**
     * Event and Location give their own timestamp, while Both uses its location's timestamp.
     */
    public static final Date getTimestamp(Category $receiver) {
        Intrinsics.checkParameterIsNotNull($receiver, "$this$getTimestamp");
        if ($receiver instanceof Category.Event) {
            return ((Category.Event) $receiver).getTimestamp();
        }
        if ($receiver instanceof Category.Location) {
            return ((Category.Location) $receiver).getTimestamp();
        }
        if ($receiver instanceof Category.Both) {
            return ((Category.Both) $receiver).getLocation().getTimestamp();
        }
        // Reached only by a Category that matches none of the three checks.
        throw new NoWhenBranchMatchedException();
    }
}
