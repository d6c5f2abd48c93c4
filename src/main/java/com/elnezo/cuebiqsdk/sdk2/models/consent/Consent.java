/*
 * The consent part of the stored status: the regulation answer with its sent flag, the last known
 * gaid, the gaid's tracking status and the gaid's sent flag. Values are immutable, and changes
 * build a new Consent.
 */
package com.elnezo.cuebiqsdk.sdk2.models.consent;

public final class Consent {
    private final Regulation regulation;
    /**
     * Null until a gaid has been stored. GAIDServerUpdate sends nothing while it is null.
     */
    private final String gaid;
    /**
     * Null when no status is stored, and saved under "gaid_status".
     */
    private final GAID.Status gaidStatus;
    private final boolean gaidSent;

    public Consent(Regulation regulation, String gaid, GAID.Status gaidStatus, boolean gaidSent) {
        this.regulation = regulation;
        this.gaid = gaid;
        this.gaidStatus = gaidStatus;
        this.gaidSent = gaidSent;
    }

    public final Regulation getRegulation() {
        return regulation;
    }

    public final String getGaid() {
        return gaid;
    }

    public final GAID.Status getGaidStatus() {
        return gaidStatus;
    }

    /**
     * True once this gaid and status have reached the server.
     */
    public final boolean getGaidSent() {
        return gaidSent;
    }

    /**
     * Pairs the answer with the flag that records whether it has been sent.
     */
    public static final class Regulation {
        private final RegulationStatus regulationStatus;
        private final boolean sent;

        public Regulation(RegulationStatus regulationStatus, boolean sent) {
            this.regulationStatus = regulationStatus;
            this.sent = sent;
        }

        public final RegulationStatus getRegulationStatus() {
            return regulationStatus;
        }

        /**
         * True once this answer has reached the server for the current gaid.
         */
        public final boolean getSent() {
            return sent;
        }
    }
}
