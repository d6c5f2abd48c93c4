/*
 * An immutable snapshot of the whole stored state: consent, the data-collection flag and the
 * collection value last sent.
 */
package com.elnezo.cuebiqsdk.sdk2.models;

import com.elnezo.cuebiqsdk.sdk2.models.consent.Consent;

public final class SDKStatus {
    private final Consent consent;
    private final boolean dataCollectionEnabled;
    /**
     * The boxed type allows null, which marks a state never sent.
     */
    private final Boolean collectionSent;

    public SDKStatus(Consent consent, boolean dataCollectionEnabled, Boolean collectionSent) {
        this.consent = consent;
        this.dataCollectionEnabled = dataCollectionEnabled;
        this.collectionSent = collectionSent;
    }

    public final Consent getConsent() {
        return consent;
    }

    public final boolean getDataCollectionEnabled() {
        return dataCollectionEnabled;
    }

    /**
     * The collection state last sent to the server, null before the first send.
     */
    public final Boolean getCollectionSent() {
        return collectionSent;
    }

    /**
     * Replaces only the consent and keeps both collection fields.
     */
    public final SDKStatus copy(Consent consent) {
        return new SDKStatus(consent, dataCollectionEnabled, collectionSent);
    }
}
