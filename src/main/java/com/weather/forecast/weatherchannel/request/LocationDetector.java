/*
 * Detects the current location by IP, fetching a lookup key first when none is stored.
 * detectLocation reads the stored key; if the key is empty and no key fetch has been made yet,
 * requestApiKey fetches one, saves it when it differs, and calls detectLocation again. Each
 * request arms a 10-second timeout on the handler. The volatile flags let a timeout see whether
 * its request has already answered, so a timeout that fires after its response stays silent. The
 * RequestListener gets onSuccess, or onFailure with code -101.
 */
package com.weather.forecast.weatherchannel.request;

import android.content.Context;
import android.os.Handler;

import com.utility.DebugLog;
import com.weather.forecast.weatherchannel.BaseApplication;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;

public class LocationDetector {
    /**
     * Created in the constructor, so it posts to the Looper of the constructing thread, which must
     * have one.
     */
    private Handler handler;
    private static int timeoutMs = 10000;
    private RequestListener callback;
    /**
     * Set once and never cleared, so each instance fetches a key at most once; later calls with an
     * empty key go straight to the location request.
     */
    private boolean keyRequested = false;
    private RequestType locationType = RequestType.CURRENT_LOCATION_IP;
    /**
     * True from the start of either request until its response or timeout reports back; isBusy
     * exposes it.
     */
    private volatile boolean busy = false;
    private volatile boolean apiKeyReady = true;
    private volatile boolean networkFinished = true;

    public LocationDetector(RequestListener callback) {
        this.callback = callback;
        handler = new Handler();
    }

    public boolean isBusy() {
        return busy;
    }

    public void detectLocation(Context context) {
        if (context == null)
            return;

        String apiKey = PreferenceHelper.getApiKeyFindLocation(context);

        if (apiKey.isEmpty() && !keyRequested) {
            requestApiKey(context);
            return;
        }

        DebugLog.loge("getAddressFromNetwork");

        networkFinished = false;
        busy = true;

        String url = UrlBuilder.buildIpFindUrl(apiKey);

        new NetworkRequester().fetchWithContext(context, url, "GET_ADDRESS_FROM_NETWORK", true, new ResponseCallback() {
            @Override
            public void onResponse(boolean isSuccess, Object msg) {
                busy = false;
                networkFinished = true;
                handler.removeCallbacks(networkTimeoutTask);
                handler.removeCallbacks(apiKeyTimeoutTask);

                String response = String.valueOf(msg);
                DebugLog.loge("response: " + response);
                // A response counts as a location only when it contains "country_code"; anything
                // else, including a failed request, is reported as failure.
                if (isSuccess && response.contains("country_code"))
                    callback.onSuccess(locationType, response, "");
                else if (callback != null)
                    callback.onFailure(locationType, -101, "Detect current location failed.");
            }
        });

        try {
            // Removing both tasks before posting keeps a single 10-second timeout per detector,
            // even when detectLocation runs directly from a key response.
            handler.removeCallbacks(networkTimeoutTask);
            handler.removeCallbacks(apiKeyTimeoutTask);
            handler.postDelayed(networkTimeoutTask, timeoutMs);
        } catch (Exception e) {

        }
    }

    private void requestApiKey(Context context) {
        keyRequested = true;
        apiKeyReady = false;
        busy = true;

        String url = UrlBuilder.buildIpLookupUrl();

        new NetworkRequester().fetchWithCallback(url, "REQUEST_TAG_GET_KEY", true, new ResponseCallback() {
            @Override
            public void onResponse(boolean isSuccess, Object msg) {
                apiKeyReady = true;
                handler.removeCallbacks(networkTimeoutTask);
                handler.removeCallbacks(apiKeyTimeoutTask);

                if (isSuccess) {
                    String response = String.valueOf(msg);
                    DebugLog.loge("apiKey received");
                    // Bodies that are empty or contain "com.android.volley" or "Exception" are
                    // treated as error text, not as a key.
                    if (!response.isEmpty() && !response.contains("com.android.volley") && !response.contains("Exception")) {
                        // Writes the key only when it changed, then retries detectLocation; busy
                        // stays set through this handoff.
                        if (!response.equals(PreferenceHelper.getApiKeyFindLocation(context)))
                            PreferenceHelper.saveApiKeyFindLocation(context, response);
                        detectLocation(context);
                    } else {
                        if (callback != null) {
                            busy = false;
                            callback.onFailure(locationType, -101, "Detect current location failed.");
                        }
                    }
                } else {
                    busy = false;
                    if (callback != null)
                        callback.onFailure(locationType, -101, "Detect current location failed.");
                }
            }
        });

        try {
            handler.removeCallbacks(networkTimeoutTask);
            handler.removeCallbacks(apiKeyTimeoutTask);
            handler.postDelayed(apiKeyTimeoutTask, timeoutMs);
        } catch (Exception e) {

        }
    }

    /**
     * Acts only while the IP request is unanswered: it cancels pending requests under the tag
     * detectLocation used, then reports failure.
     */
    Runnable networkTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!networkFinished) {
                DebugLog.loge("Cancel get location from network");
                BaseApplication.getInstance().getRequestManager().cancelPendingRequests("GET_ADDRESS_FROM_NETWORK");
                busy = false;
                if (callback != null)
                    callback.onFailure(locationType, -101, "Detect current location failed.");
            }
        }
    };

    /**
     * Same pattern for the key request, keyed on apiKeyReady and the key-request tag.
     */
    Runnable apiKeyTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!apiKeyReady) {
                DebugLog.loge("Cancel get API key");
                BaseApplication.getInstance().getRequestManager().cancelPendingRequests("REQUEST_TAG_GET_KEY");
                busy = false;
                if (callback != null)
                    callback.onFailure(locationType, -101, "Detect current location failed.");
            }
        }
    };
}
