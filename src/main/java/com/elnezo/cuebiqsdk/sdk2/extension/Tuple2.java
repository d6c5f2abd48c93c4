/*
 * An immutable pair of two values of any types.
 */
package com.elnezo.cuebiqsdk.sdk2.extension;

public final class Tuple2<A, B> {
    private final A value1;
    private final B value2;

    public Tuple2(A value1, B value2) {
        this.value1 = value1;
        this.value2 = value2;
    }

    public final A getValue1() {
        return value1;
    }

    public final B getValue2() {
        return value2;
    }
}
