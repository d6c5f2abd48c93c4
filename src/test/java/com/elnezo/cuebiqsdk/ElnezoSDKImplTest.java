/*
 * Robolectric tests for the SDK implementation obtained from the app context. They check that a
 * GAID is sent to the server once per value and again when it changes, that nothing is sent
 * without a GAID, and that a legacy GDPR answer in SharedPreferences is migrated only once. The
 * StandInRule relay records every request the SDK makes, and useGaid swaps the GAID supplier in
 * the global Environment. Each test reads persisted state back through a fresh SDKStatusAccessor
 * over the same preferences file, so the assertions see what was written to disk rather than what
 * is held in memory.
 */
package com.elnezo.cuebiqsdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnezo.cuebiqsdk.ElnezoSDK.RegulationConsentFlow;
import com.elnezo.cuebiqsdk.gdpr.GDPRStatusProvider.GDPRComplianceStatus;
import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError;
import com.elnezo.cuebiqsdk.kotlinfeat.QTry;
import com.elnezo.cuebiqsdk.sdk2.GlobalKt;
import com.elnezo.cuebiqsdk.sdk2.SDKStatusAccessor;
import com.elnezo.cuebiqsdk.sdk2.SDKStatusAccessorKt;
import com.elnezo.cuebiqsdk.sdk2.migration.DataMigrationKt;
import com.elnezo.cuebiqsdk.sdk2.models.SDKStatus;
import com.elnezo.cuebiqsdk.sdk2.models.consent.ConsentKt;
import com.elnezo.cuebiqsdk.sdk2.models.consent.GAID;
import com.elnezo.cuebiqsdk.sdk2.models.consent.RegulationStatus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import standin.StandInRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ElnezoSDKImplTest {
    @Rule
    public StandInRule relay = new StandInRule();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The tests seed legacy values into this preferences file and read SDK state back from it, so
     * it must be the file the SDK itself uses.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("com.elnezo.cuebiqsdk", Context.MODE_PRIVATE);

    @Test
    public void gaidIsSavedAndSentOnceThenAgainWhenItChanges() {
        ElnezoSDKImpl impl = ElnezoSDKImpl.get(context);
        // A one-element array lets the lambda below see later reassignment; since the supplier is
        // asked again on each update, writing gaid[0] simulates the device getting a new ID.
        String[] gaid = {"gaid-1"};
        useGaid(() -> new GAID.Available(gaid[0], GAID.Status.Enabled));
        // Calling the update twice with an unchanged GAID must still produce exactly one request,
        // which shows the second call skips the send.
        impl.updateServerInit.updateIfNeeded();
        impl.updateServerInit.updateIfNeeded();
        assertEquals(1, calls("/devices/gaid-1/permissions/advertising/platform/ANDROID").size());
        // The recorded call string ends with the request body, so the enabled flag is checked by
        // suffix.
        assertTrue(calls("/devices/gaid-1/permissions").get(0).endsWith("{\"enabled\":true}"));

        gaid[0] = "gaid-2";
        impl.updateServerInit.updateIfNeeded();
        impl.updateServerInit.updateIfNeeded();
        assertEquals(1, calls("/devices/gaid-2/permissions/advertising/platform/ANDROID").size());
        // The new ID must be persisted both under the legacy preferences key and in the consent
        // held by SDKStatus.
        assertEquals("gaid-2", prefs.getString("google_adv_id", null));
        assertEquals("gaid-2", new SDKStatusAccessor(prefs).get().getConsent().getGaid());
    }

    @Test
    public void withoutGaidTheUpdateFailsAndSendsNothing() {
        ElnezoSDKImpl impl = ElnezoSDKImpl.get(context);
        useGaid(() -> GAID.Unavailable.INSTANCE);
        QTry<Unit, ElnezoError> result = impl.updateServerInit.updateIfNeeded();
        // The cast makes a successful result fail the test with a ClassCastException before the
        // error type is compared.
        assertEquals("gaidUnavailable", ((QTry.Failure<Unit, ElnezoError>) result).getError().getType());
        assertTrue(relay.server.received.isEmpty());
    }

    @Test
    public void oldGdprAnswerIsMigratedOnce() {
        // The legacy answer is written synchronously before get() so that building the instance
        // finds it and migrates it.
        prefs.edit().putString("gdpr_compliance_status", "ACCEPTED").commit();
        ElnezoSDKImpl impl = ElnezoSDKImpl.get(context);
        SDKStatus migrated = new SDKStatusAccessor(prefs).get();
        RegulationStatus.Answered answer = (RegulationStatus.Answered) migrated.getConsent().getRegulation().getRegulationStatus();
        assertTrue(answer.getGranted());
        assertEquals(RegulationConsentFlow.CONSENT_NOTICE, answer.getFlow());
        assertTrue(migrated.getDataCollectionEnabled());

        // Simulates the user later revoking consent from settings with data collection off,
        // keeping collectionSent, so a repeated migration would be visible as an overwrite.
        SDKStatusAccessorKt.modify(impl.accessor, (SDKStatus s) -> new SDKStatus(
                ConsentKt.updateRegulationConsent(s.getConsent(), false, RegulationConsentFlow.SETTINGS, ""), false, s.getCollectionSent()));
        // Runs the migration again with the legacy status still ACCEPTED; the callback throws, so
        // the test fails if the migration applies a second time.
        DataMigrationKt.migrationConsent(() -> impl.accessor, () -> GDPRComplianceStatus.ACCEPTED, enabled -> {
            throw new AssertionError("migrated twice");
        });
        SDKStatus later = new SDKStatusAccessor(prefs).get();
        assertFalse(((RegulationStatus.Answered) later.getConsent().getRegulation().getRegulationStatus()).getGranted());
        assertFalse(later.getDataCollectionEnabled());
    }

    /**
     * Rebuilds the Environment with only the GAID supplier replaced, keeping the SDK version, OS
     * version and API URL of the current one.
     */
    private void useGaid(kotlin.jvm.functions.Function0<GAID> gaid) {
        GlobalKt.Environment env = GlobalKt.getCurrent();
        GlobalKt.setCurrent(new GlobalKt.Environment(gaid, env.getElnezoSDKVersion(), env.getOsVersion(), env.getApiUrl()));
    }

    private List<String> calls(String part) {
        List<String> found = new ArrayList<>();
        // Iterates over a snapshot so requests recorded while the loop runs do not disturb it.
        for (String call : new ArrayList<>(relay.server.received)) {
            if (call.contains(part)) found.add(call);
        }
        return found;
    }
}
