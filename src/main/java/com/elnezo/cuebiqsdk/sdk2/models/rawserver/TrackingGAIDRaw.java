/*
 * Holds the tracking flag built from a GAID status.
 */
package com.elnezo.cuebiqsdk.sdk2.models.rawserver;

import com.elnezo.cuebiqsdk.sdk2.models.consent.GAID;

public final class TrackingGAIDRaw {
    public static final Companion Companion = new Companion();
    private final boolean enabled;

    private TrackingGAIDRaw(boolean enabled) {
        this.enabled = enabled;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Only Enabled gives true. Disabled and null both give false.
         */
        public final TrackingGAIDRaw buildFrom(GAID.Status status) {
            return new TrackingGAIDRaw(status == GAID.Status.Enabled);
        }
    }
}
