/*
 * Checks that turning location sharing on and then off reaches both the consent SDK and the rule's
 * server. Each round sets the preference and calls ConsentHelper.updateElnezoConsent. It then
 * waits in waitForServer for the SDK executor, and reads both the SDK's stored status and the last
 * matching request the server recorded. Granting must store the EXPANSION_NOTICE flow and enable
 * data collection. Withdrawing must store SETTINGS and disable it. Exactly two regulation requests
 * must be recorded in total.
 */
package com.weather.forecast.weatherchannel.helper;

import android.app.Activity;
import android.content.Context;

import com.elnezo.cuebiqsdk.ElnezoSDK.RegulationConsentFlow;
import com.elnezo.cuebiqsdk.ElnezoSDKImpl;
import com.elnezo.cuebiqsdk.sdk2.SDKStatusAccessor;
import com.elnezo.cuebiqsdk.sdk2.models.SDKStatus;
import com.elnezo.cuebiqsdk.sdk2.models.consent.RegulationStatus;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.helper.config.RemoteConfigManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.StandInRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConsentHelperTest {
    @Rule
    public StandInRule relay = new StandInRule();

    @Test
    public void shareLocationOnThenOffReachesSdkAndServer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RemoteConfigManager.getInstance().fetchRemoteConfig(activity);

        PreferenceHelper.setShareLocationData(activity, true);
        ConsentHelper.updateElnezoConsent(activity);
        // The status is read only after the executor has reached the barrier task, so the consent
        // update has been processed.
        SDKStatus on = waitForServer(activity);
        RegulationStatus.Answered granted = (RegulationStatus.Answered) on.getConsent().getRegulation().getRegulationStatus();
        assertTrue(granted.getGranted());
        assertEquals(RegulationConsentFlow.EXPANSION_NOTICE, granted.getFlow());
        assertTrue(on.getDataCollectionEnabled());
        assertTrue(last("/consents/regulation").contains("ELNEZO_APP_KEY {\"granted\":true,\"flow\":\"EXPANSION_NOTICE\""));
        assertTrue(last("/location-status").endsWith("{\"enabled\":true}"));

        PreferenceHelper.setShareLocationData(activity, false);
        ConsentHelper.updateElnezoConsent(activity);
        SDKStatus off = waitForServer(activity);
        RegulationStatus.Answered withdrawn = (RegulationStatus.Answered) off.getConsent().getRegulation().getRegulationStatus();
        assertFalse(withdrawn.getGranted());
        assertEquals(RegulationConsentFlow.SETTINGS, withdrawn.getFlow());
        assertFalse(off.getDataCollectionEnabled());
        assertTrue(last("/consents/regulation").contains("{\"granted\":false,\"flow\":\"SETTINGS\""));
        assertTrue(last("/location-status").endsWith("{\"enabled\":false}"));
        // One regulation request per round. A repeated or missing request would change this count.
        assertEquals(2, matching("/consents/regulation").size());
    }

    private SDKStatus waitForServer(Context context) throws Exception {
        // An empty task is submitted and awaited for at most 15 seconds, so the wait ends once the
        // executor reaches it. A timeout throws and fails the test.
        ElnezoSDKImpl.EXECUTOR.submit(() -> { }).get(15, TimeUnit.SECONDS);
        // Reads the status from the SDK's own preferences file rather than from the app's.
        return new SDKStatusAccessor(context.getSharedPreferences("com.elnezo.cuebiqsdk", Context.MODE_PRIVATE)).get();
    }

    private List<String> matching(String part) {
        List<String> calls = new ArrayList<>();
        // Iterates over a copy of the received calls, so calls recorded meanwhile do not disturb
        // the loop.
        for (String call : new ArrayList<>(relay.server.received)) {
            if (call.contains(part)) calls.add(call);
        }
        return calls;
    }

    private String last(String part) {
        List<String> calls = matching(part);
        // If no call matched, the index is -1 and get throws, failing the test.
        return calls.get(calls.size() - 1);
    }
}
