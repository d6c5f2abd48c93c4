/*
 * Moves a GDPR compliance answer stored under the older scheme into the newer consent model. The
 * consent is read from the accessor once at the start. Nothing happens unless the regulation
 * status is still NeverAnswered and the old compliance status is not UNKNOWN. When both hold, the
 * collection-enabled callback is invoked first, and then the SDK status consent is replaced
 * through updateRegulationConsent with the CONSENT_NOTICE flow.
 */
package com.elnezo.cuebiqsdk.sdk2.migration;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import com.elnezo.cuebiqsdk.ElnezoSDK.RegulationConsentFlow;
import com.elnezo.cuebiqsdk.ElnezoSDKImpl;
import com.elnezo.cuebiqsdk.gdpr.GDPRStatusProvider.GDPRComplianceStatus;
import com.elnezo.cuebiqsdk.sdk2.SDKStatusAccessor;
import com.elnezo.cuebiqsdk.sdk2.SDKStatusAccessorKt;
import com.elnezo.cuebiqsdk.sdk2.models.SDKStatus;
import com.elnezo.cuebiqsdk.sdk2.models.consent.Consent;
import com.elnezo.cuebiqsdk.sdk2.models.consent.ConsentKt;
import com.elnezo.cuebiqsdk.sdk2.models.consent.RegulationStatus;

public final class DataMigrationKt {
    /**
     * All three arguments are functions, so the accessor and the compliance status are fetched
     * through them; the compliance status is fetched again at each later use.
     */
    public static final void migrationConsent(final Function0<? extends SDKStatusAccessor> getAccessor, final Function0<? extends GDPRComplianceStatus> getGDPRComplianceStatus, Function1<? super Boolean, Unit> updateCollectionEnableStatusForNonGDPRCountry) {
        Intrinsics.checkParameterIsNotNull(getAccessor, "getAccessor");
        Intrinsics.checkParameterIsNotNull(getGDPRComplianceStatus, "getGDPRComplianceStatus");
        Intrinsics.checkParameterIsNotNull(updateCollectionEnableStatusForNonGDPRCountry, "updateCollectionEnableStatusForNonGDPRCountry");
        // Snapshot taken before any check; the status modification later builds on this value.
        final Consent consent = getAccessor.invoke().get().getConsent();
        // Only a regulation status of NeverAnswered can trigger migration; any recorded answer
        // ends the method at the early return below.
        boolean neverAnswered = consent.getRegulation().getRegulationStatus() instanceof RegulationStatus.NeverAnswered;
        GDPRComplianceStatus status = getGDPRComplianceStatus.invoke();
        if (!neverAnswered) {
            return;
        }
        // UNKNOWN skips migration; every other compliance value goes through it.
        if (status != GDPRComplianceStatus.UNKNOWN) {
            ElnezoSDKImpl.log("migrationConsent -> old explicit consent was given as " + getGDPRComplianceStatus.invoke().name() + " and migration is needed");
            // Collection stays enabled unless the old status is REFUSED. For example, REFUSED
            // passes false to the callback, while ACCEPTED passes true.
            boolean collectionEnabled = true;
            if (getGDPRComplianceStatus.invoke() == GDPRComplianceStatus.REFUSED) {
                collectionEnabled = false;
            }
            updateCollectionEnableStatusForNonGDPRCountry.invoke(collectionEnabled);
            // The accepted flag is true only for ACCEPTED. So REFUSED gives false/false, ACCEPTED
            // gives true/true, and any other non-UNKNOWN value gives collection true but consent
            // false.
            SDKStatusAccessorKt.modify(getAccessor.invoke(), new Function1<SDKStatus, SDKStatus>() {
                public SDKStatus invoke(SDKStatus sdkStatus) {
                    Intrinsics.checkParameterIsNotNull(sdkStatus, "$receiver");
                    // The consent read at the start is used as the base rather than sdkStatus,
                    // so any consent change made since then is overwritten.
                    return sdkStatus.copy(ConsentKt.updateRegulationConsent(consent, getGDPRComplianceStatus.invoke() == GDPRComplianceStatus.ACCEPTED, RegulationConsentFlow.CONSENT_NOTICE, ""));
                }
            });
        }
    }
}
