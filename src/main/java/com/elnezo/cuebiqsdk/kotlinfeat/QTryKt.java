/*
 * Provides helpers on QTry values. filterNotNull turns a successful null into a failure, and
 * discardError replaces any result with success.
 */
package com.elnezo.cuebiqsdk.kotlinfeat;

import kotlin.Unit;

public final class QTryKt {
    public static final <T, E> QTry<T, E> filterNotNull(QTry<T, E> qTry, E ifNull) {
        // A Failure passes through unchanged, and a non-null success returns the same object.
        return qTry.flatMap(value -> value != null ? qTry : QTry.Companion.failure(ifNull));
    }

    /**
     * The argument is ignored, so a Failure also comes back as success(Unit).
     */
    public static final <E> QTry<Unit, E> discardError(QTry<Unit, E> qTry) {
        return QTry.Companion.success(Unit.INSTANCE);
    }
}
