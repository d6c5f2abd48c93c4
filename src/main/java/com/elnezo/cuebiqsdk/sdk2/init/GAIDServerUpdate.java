/*
 * Posts the stored gaid and its status through SyncTrackingGAIDClient, then records the send in
 * the stored consent. It reads the status outside the lock and marks it under modify. A gaid or
 * status that changes during the call therefore stays unsent and goes out on a later run.
 */
package com.elnezo.cuebiqsdk.sdk2.init;

import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError;
import com.elnezo.cuebiqsdk.kotlinfeat.QTry;
import com.elnezo.cuebiqsdk.sdk2.SDKStatusAccessor;
import com.elnezo.cuebiqsdk.sdk2.SDKStatusAccessorKt;
import com.elnezo.cuebiqsdk.sdk2.api.SyncTrackingGAIDClient;
import com.elnezo.cuebiqsdk.sdk2.models.SDKStatus;
import com.elnezo.cuebiqsdk.sdk2.models.consent.Consent;

import kotlin.Unit;

/**
 * Sends the gaid and its tracking status once, and again only after either changes.
 */
public final class GAIDServerUpdate {
    private final SDKStatusAccessor accessor;
    private final SyncTrackingGAIDClient client;
    private final String appKey;

    public GAIDServerUpdate(SDKStatusAccessor accessor, SyncTrackingGAIDClient client, String appKey) {
        this.accessor = accessor;
        this.client = client;
        this.appKey = appKey;
    }

    public final QTry<Unit, ElnezoError> updateServerIfNeeded() {
        Consent consent = accessor.get().getConsent();
        // With no gaid known, or with this gaid and status already sent, the method succeeds
        // without calling the server.
        if (consent.getGaid() == null || consent.getGaidSent()) {
            return QTry.Companion.success(Unit.INSTANCE);
        }
        // A failed call leaves gaidSent false, so the next update tries again.
        return client.executeCall(consent.getGaid(), consent.getGaidStatus(), appKey).onSuccess(it -> {
            // The gaid is marked sent only if the stored gaid and status still equal the ones
            // posted. If the gaid changed from A to B during the call, B stays unsent.
            SDKStatusAccessorKt.modify(accessor, (SDKStatus s) -> consent.getGaid().equals(s.getConsent().getGaid()) && consent.getGaidStatus() == s.getConsent().getGaidStatus()
                    ? s.copy(new Consent(s.getConsent().getRegulation(), consent.getGaid(), consent.getGaidStatus(), true))
                    : s);
            return Unit.INSTANCE;
        });
    }
}
