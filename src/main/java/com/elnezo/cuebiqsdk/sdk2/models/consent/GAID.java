/*
 * Represents the result of reading the advertising ID: either an ID with its tracking status, or
 * the single Unavailable instance.
 */
package com.elnezo.cuebiqsdk.sdk2.models.consent;

public abstract class GAID {
    private GAID() {
    }

    /**
     * Disabled means the platform's limit-ad-tracking setting was on when the ID was read.
     */
    public enum Status {
        Enabled, Disabled
    }

    public static final class Available extends GAID {
        private final String gaid;
        private final Status status;

        public Available(String gaid, Status status) {
            this.gaid = gaid;
            this.status = status;
        }

        public final String getGaid() {
            return gaid;
        }

        public final Status getStatus() {
            return status;
        }
    }

    /**
     * A single shared instance, so callers can test for it with ==, as well as with instanceof.
     */
    public static final class Unavailable extends GAID {
        public static final Unavailable INSTANCE = new Unavailable();

        private Unavailable() {
        }
    }
}
