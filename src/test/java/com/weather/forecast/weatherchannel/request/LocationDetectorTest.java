/*
 * Checks LocationDetector's two-step lookup against the server that StandInRule runs: it first
 * fetches and saves an API key, then requests the IP-based location. It also checks what happens
 * on a wrong key or a server that never answers: the listener gets error code -101, and isBusy()
 * is false again so another detection can start. A separate test checks that NetworkRequester
 * reports a failed request as not successful. Results from both listener methods go into one list
 * in arrival order.
 */
package com.weather.forecast.weatherchannel.request;

import android.content.Context;

import com.weather.forecast.weatherchannel.database.PreferenceHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.StandInRule;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LocationDetectorTest {
    @Rule
    public StandInRule relay = new StandInRule();
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();
    /**
     * Success entries are prefixed with the request type, and failures with "failure", so one list
     * of strings records which callback ran.
     */
    private final LocationDetector detector = new LocationDetector(new RequestListener() {
        @Override
        public void onSuccess(RequestType type, String data, String messages) {
            results.add(type + " " + data);
        }

        @Override
        public void onFailure(RequestType type, int errorCode, String messages) {
            results.add("failure " + errorCode);
        }
    });

    @Test
    public void fetchesTheKeyThenTheLocation() throws Exception {
        detector.detectLocation(context);
        StandInRule.await(() -> !results.isEmpty());
        // The key must have been saved before the location request, and the success data must
        // contain the VN country code sent by the server.
        assertEquals(StandInServer.IPFIND_KEY, PreferenceHelper.getApiKeyFindLocation(context));
        assertTrue(results.get(0).startsWith("CURRENT_LOCATION_IP "));
        assertTrue(results.get(0).contains("\"country_code\":\"VN\""));
    }

    @Test
    public void aWrongKeyEndsInFailure() throws Exception {
        PreferenceHelper.saveApiKeyFindLocation(context, "wrong");
        detector.detectLocation(context);
        StandInRule.await(() -> !results.isEmpty());
        assertEquals("failure -101", results.get(0));
        // The failed request must also release the detector, or the next detectLocation call would
        // be refused.
        assertTrue(!detector.isBusy());
    }

    @Test
    public void aServerThatNeverAnswersEndsInFailureAndFreesTheDetector() throws Exception {
        // Port 0 takes any free loopback port; the socket accepts connections, but nothing ever
        // reads from them or replies, so the request can only end by timing out.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // The weather.standin property sends the detector's requests to the silent socket.
            System.setProperty("weather.standin", "http://127.0.0.1:" + silent.getLocalPort());

            detector.detectLocation(context);
            // Advancing the main looper by ten seconds lets the detector's timeout fire without
            // any real waiting.
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            assertEquals("[failure -101]", results.toString());
            assertFalse(detector.isBusy());

            // A second run must produce a second failure, which shows that the timeout cleared the
            // busy state instead of leaving the detector stuck.
            detector.detectLocation(context);
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            assertEquals("[failure -101, failure -101]", results.toString());
            assertFalse(detector.isBusy());
        }
    }

    @Test
    public void aFailedRequestIsNotReportedAsSuccess() throws Exception {
        List<Boolean> outcomes = new ArrayList<>();
        // A path the server does not serve must reach the callback with isSuccess false.
        new NetworkRequester().fetchWithCallback("https://ipfind.co/missing", "TEST_MISSING", true,
                (isSuccess, msg) -> outcomes.add(isSuccess));
        StandInRule.await(() -> !outcomes.isEmpty());
        assertEquals(false, outcomes.get(0));
    }
}
