/*
 * Holds the SDK's public entry points for a consent answer and for switching data collection. Each
 * entry point fetches the shared ElnezoSDKImpl for the application context and rewrites the stored
 * SDKStatus under the accessor's lock. It then queues ElnezoSDKImpl.updateServer, so the method
 * returns before any network call is made.
 */
package com.elnezo.cuebiqsdk;

import android.content.Context;

import com.elnezo.cuebiqsdk.sdk2.SDKStatusAccessorKt;
import com.elnezo.cuebiqsdk.sdk2.models.SDKStatus;
import com.elnezo.cuebiqsdk.sdk2.models.consent.ConsentKt;

/**
 * The SDK's entry points: each stores the change on the device, then brings the server up to date in the background.
 */
public final class ElnezoSDK {
    /**
     * Constants are stored by name under "reg_flow" and read back with valueOf, and they are sent
     * by name as "flow". Renaming a constant makes an already stored answer fail to load.
     */
    public enum RegulationConsentFlow {
        CONSENT_NOTICE, EXPANSION_NOTICE, SETTINGS
    }

    /**
     * Call this once per answer. Each call creates a fresh answer stamped with the current time
     * and marked unsent, so a repeat sends again.
     */
    public static void userUpdatedConsentGranting(Context context, boolean granted, RegulationConsentFlow flow, String consentText) {
        ElnezoSDKImpl impl = ElnezoSDKImpl.get(context);
        // updateRegulationConsent keeps the gaid fields and resets regulation sent to false, so
        // the queued update posts this answer.
        SDKStatusAccessorKt.modify(impl.accessor, (SDKStatus s) -> s.copy(ConsentKt.updateRegulationConsent(s.getConsent(), granted, flow, consentText)));
        impl.updateServer();
    }

    /**
     * Only the flag changes. collectionSent keeps the value last sent, so
     * LocationStatusServerUpdate sees the difference and posts the new state.
     */
    public static void setDataCollectionEnabled(Context context, boolean enabled) {
        ElnezoSDKImpl impl = ElnezoSDKImpl.get(context);
        SDKStatusAccessorKt.modify(impl.accessor, (SDKStatus s) -> new SDKStatus(s.getConsent(), enabled, s.getCollectionSent()));
        impl.updateServer();
    }
}
