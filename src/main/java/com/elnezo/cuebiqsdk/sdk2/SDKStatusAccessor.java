/*
 * Reads and writes the whole SDKStatus as separate preference keys under one lock. get rebuilds
 * the nested Consent and RegulationStatus from flat keys, and set writes them back.
 * SDKStatusAccessorKt.modify takes the same monitor for read-change-write updates.
 */
package com.elnezo.cuebiqsdk.sdk2;

import android.content.SharedPreferences;

import com.elnezo.cuebiqsdk.ElnezoSDK.RegulationConsentFlow;
import com.elnezo.cuebiqsdk.sdk2.models.SDKStatus;
import com.elnezo.cuebiqsdk.sdk2.models.consent.Consent;
import com.elnezo.cuebiqsdk.sdk2.models.consent.GAID;
import com.elnezo.cuebiqsdk.sdk2.models.consent.RegulationStatus;

/**
 * The SDK status, kept in SharedPreferences so it survives a restart.
 */
public class SDKStatusAccessor {
    private final SharedPreferences prefs;

    public SDKStatusAccessor(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Keys that were never written fall back to their defaults. A fresh install yields
     * NeverAnswered, no gaid, all sent flags false, collection disabled and a null collectionSent.
     */
    public synchronized SDKStatus get() {
        // This relies on set writing "reg_flow" together with "reg_answered", so valueOf gets the
        // stored constant name.
        RegulationStatus regulationStatus = prefs.getBoolean("reg_answered", false)
                ? new RegulationStatus.Answered(prefs.getBoolean("reg_granted", false), RegulationConsentFlow.valueOf(prefs.getString("reg_flow", null)),
                prefs.getString("reg_text", ""), prefs.getLong("reg_time", 0L))
                : RegulationStatus.NeverAnswered.INSTANCE;
        // A null gaid_status becomes a null status rather than an enum value.
        String gaidStatus = prefs.getString("gaid_status", null);
        Consent consent = new Consent(new Consent.Regulation(regulationStatus, prefs.getBoolean("reg_sent", false)),
                prefs.getString("gaid", null), gaidStatus == null ? null : GAID.Status.valueOf(gaidStatus), prefs.getBoolean("gaid_sent", false));
        // An absent "collection_sent" key maps to null, meaning nothing has been sent yet. A
        // stored false means false was sent.
        return new SDKStatus(consent, prefs.getBoolean("collection_enabled", false),
                prefs.contains("collection_sent") ? Boolean.valueOf(prefs.getBoolean("collection_sent", false)) : null);
    }

    /**
     * Synchronized together with get, so a reader never sees a half-written status from this
     * accessor.
     */
    public synchronized void set(SDKStatus status) {
        Consent consent = status.getConsent();
        SharedPreferences.Editor editor = prefs.edit();
        // The answer keys are written only for Answered. For NeverAnswered, the keys are left as
        // they are.
        if (consent.getRegulation().getRegulationStatus() instanceof RegulationStatus.Answered) {
            RegulationStatus.Answered answered = (RegulationStatus.Answered) consent.getRegulation().getRegulationStatus();
            editor.putBoolean("reg_answered", true).putBoolean("reg_granted", answered.getGranted()).putString("reg_flow", answered.getFlow().name())
                    .putString("reg_text", answered.getText()).putLong("reg_time", answered.getTimestamp());
        }
        // putString with null for gaid or gaid_status removes that key, so get reads null back.
        editor.putBoolean("reg_sent", consent.getRegulation().getSent()).putString("gaid", consent.getGaid())
                .putString("gaid_status", consent.getGaidStatus() == null ? null : consent.getGaidStatus().name()).putBoolean("gaid_sent", consent.getGaidSent())
                .putBoolean("collection_enabled", status.getDataCollectionEnabled());
        // A null collectionSent leaves the existing key in place instead of removing it.
        if (status.getCollectionSent() != null) {
            editor.putBoolean("collection_sent", status.getCollectionSent());
        }
        // commit writes the edit synchronously before set returns, whereas GDPRSharedPref uses
        // apply.
        editor.commit();
    }
}
