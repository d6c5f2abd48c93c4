/*
 * Builds new Consent values when a gaid is read or an answer is given, and resets the sent flags
 * that the change makes stale.
 */
package com.elnezo.cuebiqsdk.sdk2.models.consent;

import com.elnezo.cuebiqsdk.ElnezoSDK.RegulationConsentFlow;

public final class ConsentKt {
    /**
     * A new gaid or status must be sent again; a new gaid also needs the regulation answer again.
     */
    public static final Consent updatingGAIDIfNeeded(Consent consent, GAID.Available gaid) {
        // For example, with stored gaid "x" and status Enabled, reading ("x", Enabled) returns the
        // same object unchanged. Reading ("x", Disabled) clears only gaidSent, and reading ("y",
        // Enabled) clears both gaidSent and regulation sent.
        boolean newGaid = !gaid.getGaid().equals(consent.getGaid());
        if (!newGaid && gaid.getStatus() == consent.getGaidStatus()) {
            return consent;
        }
        Consent.Regulation regulation = consent.getRegulation();
        return new Consent(new Consent.Regulation(regulation.getRegulationStatus(), regulation.getSent() && !newGaid), gaid.getGaid(), gaid.getStatus(), false);
    }

    /**
     * The timestamp comes from the device clock in milliseconds. The new answer starts unsent, and
     * the gaid fields are kept.
     */
    public static final Consent updateRegulationConsent(Consent consent, boolean granted, RegulationConsentFlow flow, String text) {
        return new Consent(new Consent.Regulation(new RegulationStatus.Answered(granted, flow, text, System.currentTimeMillis()), false),
                consent.getGaid(), consent.getGaidStatus(), consent.getGaidSent());
    }
}
