/*
 * A result type that holds either a Success value or a Failure error. Callers chain calls with
 * map, flatMap, filterOr and onSuccess, and each of these skips its function on a Failure and
 * passes it on unchanged. The private constructor means Success and Failure are the only
 * subclasses.
 */
package com.elnezo.cuebiqsdk.kotlinfeat;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public abstract class QTry<T, E> {
    public static final Companion Companion = new Companion();

    private QTry() {
    }

    public static final class Companion {
        private Companion() {
        }

        public final <T, E> QTry<T, E> success(T value) {
            return new Success<>(value);
        }

        public final <T, E> QTry<T, E> failure(E error) {
            return new Failure<>(error);
        }

        /**
         * Only Exception subclasses are turned into a failure through onError. An Error thrown by
         * block, or any throw from onError itself, still propagates.
         */
        public final <T> QTry<T, ElnezoError> catching(Function1<? super Exception, ? extends ElnezoError> onError, Function0<? extends T> block) {
            try {
                return success(block.invoke());
            } catch (Exception e) {
                return failure(onError.invoke(e));
            }
        }
    }

    public static final class Success<T, E> extends QTry<T, E> {
        private final T value;

        Success(T value) {
            this.value = value;
        }

        public T getValue() {
            return value;
        }
    }

    public static final class Failure<T, E> extends QTry<T, E> {
        private final E error;

        Failure(E error) {
            this.error = error;
        }

        public E getError() {
            return error;
        }
    }

    @SuppressWarnings("unchecked")
    public final <R> QTry<R, E> map(Function1<? super T, ? extends R> f) {
        // On a Failure, the cast only changes the value type parameter, because a Failure holds no
        // T.
        return this instanceof Success ? new Success<>(f.invoke(((Success<T, E>) this).value)) : (QTry<R, E>) this;
    }

    @SuppressWarnings("unchecked")
    public final <R> QTry<R, E> flatMap(Function1<? super T, ? extends QTry<R, E>> f) {
        return this instanceof Success ? f.invoke(((Success<T, E>) this).value) : (QTry<R, E>) this;
    }

    public final QTry<T, E> filterOr(Function1<? super T, ? extends E> errorOf, Function1<? super T, Boolean> predicate) {
        // On success, returns this object unchanged when predicate holds. Otherwise it returns a
        // Failure whose error comes from errorOf applied to the value.
        return flatMap(value -> predicate.invoke(value) ? this : new Failure<T, E>(errorOf.invoke(value)));
    }

    /**
     * The function runs only on a Success and returns this object, so the caller still gets the
     * original result. An exception thrown by f propagates to the caller.
     */
    public final QTry<T, E> onSuccess(Function1<? super T, Unit> f) {
        if (this instanceof Success) {
            f.invoke(((Success<T, E>) this).value);
        }
        return this;
    }
}
