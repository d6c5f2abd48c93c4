/*
 * An exception that carries a numeric code next to its message.
 */
package com.elnezo.cuebiqsdk.sdk2.api;

public final class ElnezoException extends Exception {
    private final int code;

    public ElnezoException(int code, String message) {
        super(message);
        this.code = code;
    }

    /**
     * Code 0 marks an exception created from a message alone, as ElnezoGsonParser does.
     */
    public ElnezoException(String message) {
        this(0, message);
    }

    public final int getCode() {
        return code;
    }
}
