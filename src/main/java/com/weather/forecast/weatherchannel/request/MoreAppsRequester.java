/*
 * Fetches the more-apps text, saves it, and passes it to a MoreAppsCallback, racing the request
 * against a 10-second timeout. Whichever comes first clears pending. A timeout that finds pending
 * still set reports an empty string and drops the callback, so a later response still saves the
 * text but reports nothing. A response that arrives first leaves the timeout with nothing to do.
 * An empty string is the only failure signal the callback receives.
 */
package com.weather.forecast.weatherchannel.request;

import android.content.Context;
import android.os.Handler;

import com.utility.DebugLog;
import com.weather.forecast.weatherchannel.WidgetUtils.ShareHelper;

import org.json.JSONObject;

public class MoreAppsRequester implements ResponseCallback {
    private final Context context;
    private MoreAppsCallback callback;
    private volatile boolean pending = false;
    private Handler handler = new Handler();

    public MoreAppsRequester(Context context, MoreAppsCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void fetchMoreApps() {
        if (context == null)
            return;

        pending = true;

        handler.postDelayed(() -> onTimeout(), 10000);

        new NetworkRequester().fetchWithContext(context, "http://apps.example/moreapp.php?app_id=com.weather.forecast.weatherchannel",
                "com.weather.forecast.weatherchannelMORE_APPS_API", false, this);
    }

    private void onTimeout() {
        if (pending) {
            pending = false;

            if (callback != null) {
                callback.onGetMoreAppSuccess("");
                callback = null;
            }
        }
    }

    @Override
    public void onResponse(boolean isSuccess, Object msg) {
        pending = false;

        if (context==null)
            return;

        if (isSuccess) {
            try {
                // Success requires a JSON object with a string "moreapp" field; any parse failure
                // reports "" instead.
                String moreApps = new JSONObject(String.valueOf(msg)).getString("moreapp");
                DebugLog.loge(moreApps);
                ShareHelper.saveMoreApps(context, moreApps);
                if (callback != null)
                    callback.onGetMoreAppSuccess(moreApps);
            } catch (Exception e) {
                DebugLog.loge(e);
                if (callback != null)
                    callback.onGetMoreAppSuccess("");
            }
        } else {
            DebugLog.loge(msg);
            if (callback != null)
                callback.onGetMoreAppSuccess("");
        }
    }

    public interface MoreAppsCallback {
        void onGetMoreAppSuccess(String moreApp);
    }
}
