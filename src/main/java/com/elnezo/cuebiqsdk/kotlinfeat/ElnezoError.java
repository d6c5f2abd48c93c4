/*
 * An immutable error value that carries a kind name and an optional ElnezoException, or, once
 * merged, a list of nested errors. Instances come only from the Companion factories or from merge,
 * because the constructor is private.
 */
package com.elnezo.cuebiqsdk.kotlinfeat;

import com.elnezo.cuebiqsdk.sdk2.api.ElnezoException;

import java.util.Arrays;
import java.util.List;

public final class ElnezoError {
    public static final Companion Companion = new Companion();
    /**
     * One of "network", "generic", "gaidUnavailable" or "multiple", as set by the factories and
     * merge.
     */
    private final String type;
    private final ElnezoException exception;
    /**
     * Non-null only for errors built by merge.
     */
    private final List<ElnezoError> errors;

    private ElnezoError(String type, ElnezoException exception, List<ElnezoError> errors) {
        this.type = type;
        this.exception = exception;
        this.errors = errors;
    }

    public static final class Companion {
        private Companion() {
        }

        public final ElnezoError network(ElnezoException exception) {
            return new ElnezoError("network", exception, null);
        }

        public final ElnezoError generic(ElnezoException exception) {
            return new ElnezoError("generic", exception, null);
        }

        /**
         * Has no exception attached, so toString prints only the type.
         */
        public final ElnezoError gaidUnavailable() {
            return new ElnezoError("gaidUnavailable", null, null);
        }
    }

    /**
     * The result nests rather than flattens its inputs. For example, a.merge(b).merge(c) prints as
     * "multiple [multiple [a, b], c]".
     */
    public final ElnezoError merge(ElnezoError other) {
        return new ElnezoError("multiple", null, Arrays.asList(this, other));
    }

    public final String getType() {
        return type;
    }

    public final ElnezoException getException() {
        return exception;
    }

    @Override
    public String toString() {
        // For example, generic(new ElnezoException("boom")) prints "generic 0 boom", because the
        // single-argument exception has code 0.
        return type + (exception != null ? " " + exception.getCode() + " " + exception.getMessage() : "") + (errors != null ? " " + errors : "");
    }
}
