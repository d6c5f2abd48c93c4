/*
 * Wraps Firebase Remote Config in a lazily created singleton. The first fetchRemoteConfig call
 * initialises Firebase and applies defaults from an XML resource, then fetches asynchronously and
 * activates the new values on success. Until initialisation the getters return hard-coded
 * fallbacks, so they can be queried at any time. One flag is instead copied into SharedPreference
 * on each successful fetch and read back from there, so its last fetched value is available on
 * later launches before any fetch completes.
 */
package com.weather.forecast.weatherchannel.helper.config;

import android.content.Context;

import com.MPL.DriftRacerMPLTournament.R;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.weather.forecast.weatherchannel.AppConfig;

public class RemoteConfigManager {
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Stays null until the first getInstance call; remoteConfig inside it stays null until
     * initRemoteConfig assigns it.
     */
    private static RemoteConfigManager instance;

    public static RemoteConfigManager getInstance() {
        if (instance == null) {
            instance = new RemoteConfigManager();
        }

        return instance;
    }

    /**
     * Initializes remote config.
     *
     * @return true if the remote config is ready to use
     */
    private boolean initRemoteConfig(Context context) {
        try {
            FirebaseApp.initializeApp(context.getApplicationContext());
            remoteConfig = FirebaseRemoteConfig.getInstance();

            FirebaseRemoteConfigSettings remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(false)
                    .build();
            remoteConfig.setConfigSettings(remoteConfigSettings);

            // Defaults let the getters return the XML values before any fetched values have been
            // activated.
            remoteConfig.setDefaults(R.xml.remote_config_defaults);
            return true;
        } catch (Exception e) {
            // If the exception comes after remoteConfig is assigned, the field stays non-null, so
            // the next fetchRemoteConfig skips initialisation and fetches.
            DebugLog.loge(e);
        }

        return false;
    }

    public void fetchRemoteConfig(final Context context) {
        // Initialisation runs only while remoteConfig is null; if it fails, nothing is fetched and
        // the getters keep their fallbacks.
        if (remoteConfig == null && !initRemoteConfig(context)) {
            return;
        }

        // If developer mode is on, expire the cache immediately.
        long cacheExpiration = 3_600; // default: 1 hour
        // A zero cache expiration makes every fetch go to the server instead of reusing values
        // fetched within the last hour.
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled() || AppConfig.isDebugMode) {
            cacheExpiration = 0;
        }

        DebugLog.loge("Before Fetch Remote Data" +
                "\nisEnableCubiqSDK: " + isElnezoSdkEnabled() +
                "\nMustShowGDPRComplianceValue: " + getMustShowGdprCompliance());

        // The fetch completes later, so until onFetchComplete activates the result, the getters
        // keep returning defaults or earlier values.
        remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(task -> onFetchComplete(context, task));
    }

    private void onFetchComplete(Context context, Task<Void> task) {
        // On success the fetched values are activated first, so the log line and the persisted
        // flag read the new values rather than the old ones.
        if (task.isSuccessful()) {
            if (remoteConfig != null) {
                remoteConfig.activateFetched();
            }

            DebugLog.loge("Fetch Succeeded" +
                    "\nisEnableCubiqSDK: " + isElnezoSdkEnabled() +
                    "\nMustShowGDPRComplianceValue: " + getMustShowGdprCompliance());

            // Persist the fetched flag in SharedPreference
            SharedPreference.setLong(context, "wtnews_5h9h", remoteConfig.getLong("wtnews_5h9h"));
        } else {
            DebugLog.loge("Fetch Failed");
        }
    }

    public boolean isGiftAdsEnabled() {
        if (remoteConfig != null) {
            return remoteConfig.getLong("enable_gift_ads") == 1L;
        } else {
            return false;
        }
    }

    public boolean isLangInRequestEnabled() {
        if (remoteConfig != null) {
            return remoteConfig.getLong("use_lang_in_request") == 1L;
        } else {
            // Unlike the other flags, this one falls back to enabled when the config is not
            // initialised.
            return true;
        }
    }

    public long getInterstitialFreqCapMillis() {
        if (remoteConfig != null) {
            // Converts minutes to milliseconds in long arithmetic; for example, 15 gives 15 × 60 ×
            // 1000 = 900000.
            return remoteConfig.getLong("freq_cap_inter_opa_in_minute") * 60 * 1000;
        } else {
            return 15 * 60 * 1000L;
        }
    }

    public long getSplashDelayMs() {
        if (remoteConfig != null) {
            return remoteConfig.getLong("splash_delay_in_ms");
        } else {
            return 2000L;
        }
    }

    public long getInterProgressDelayMs() {
        if (remoteConfig != null) {
            return remoteConfig.getLong("inter_opa_progress_delay_in_ms");
        } else {
            return 5000L;
        }
    }

    public boolean isWtNewsEnabled(Context context) {
        // Reads the copy saved by onFetchComplete, so it returns false (stored 0) until a fetch
        // has succeeded at least once.
        return SharedPreference.getLong(context, "wtnews_5h9h", 0L) == 1;
    }

    public boolean isElnezoSdkEnabled() {
        // Only exactly 1 counts as on; 0, 2 or a missing config all read as off.
        return remoteConfig != null && remoteConfig.getLong("enable_elnezo_sdk") == 1;
    }

    public boolean isMainNativeAdEnabled() {
        return remoteConfig != null && remoteConfig.getLong("show_main_native_ad") == 1;
    }

    /**
     * Decides which Elnezo consent flow is used; 0 when uninitialised, which selects the expansion
     * notice.
     */
    public long getMustShowGdprCompliance() {
        if (remoteConfig != null) {
            return remoteConfig.getLong("must_show_GDPR_compliance");
        } else {
            return 0;
        }
    }
}
