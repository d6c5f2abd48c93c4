/*
 * Passes the user's location-sharing preference and two remote flags from RemoteConfigManager into
 * the Elnezo SDK. Collection is switched on only when sharing is on and the SDK flag reads 1; in
 * every other case it is switched off.
 */
package com.weather.forecast.weatherchannel.helper;

import android.app.Activity;

import com.MPL.DriftRacerMPLTournament.R;
import com.elnezo.cuebiqsdk.ElnezoSDK;
import com.utility.DebugLog;
import com.weather.forecast.weatherchannel.helper.config.RemoteConfigManager;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;

/**
 * Pushes the user's location-sharing choice and the remote flags into the Elnezo SDK; call again
 * whenever either changes.
 */
public class ConsentHelper {
    public static void updateElnezoConsent(Activity activity) {
        DebugLog.logd("\nisEnableCubiqSDK: " + RemoteConfigManager.getInstance().isElnezoSdkEnabled() + "\nMustShowGDPRComplianceValue: " + RemoteConfigManager.getInstance().getMustShowGdprCompliance());

        // isElnezoSdkEnabled is false until fetchRemoteConfig has initialised the config, so calls
        // made before that always take the disable branch.
        if (PreferenceHelper.isShareLocationData(activity) && RemoteConfigManager.getInstance().isElnezoSdkEnabled()) {
            DebugLog.loge("enableSDKCollection");
            // The compliance flag picks the flow: 1 gives the consent notice and 0 the expansion
            // notice. Any other value grants no consent but still enables collection below.
            if (RemoteConfigManager.getInstance().getMustShowGdprCompliance() == 1) {
                ElnezoSDK.userUpdatedConsentGranting(activity, true, ElnezoSDK.RegulationConsentFlow.CONSENT_NOTICE,
                        activity.getString(R.string.lbl_share_location_data_description));
            } else if (RemoteConfigManager.getInstance().getMustShowGdprCompliance() == 0) {
                ElnezoSDK.userUpdatedConsentGranting(activity, true, ElnezoSDK.RegulationConsentFlow.EXPANSION_NOTICE,
                        activity.getString(R.string.lbl_share_location_data_description));
            }

            ElnezoSDK.setDataCollectionEnabled(activity, true);
        } else {
            DebugLog.loge("disableSDKCollection");
            // Consent is withdrawn through the SETTINGS flow only when the user turned sharing
            // off; if just the remote flag is off, consent is left as it was and only collection
            // stops.
            if (!PreferenceHelper.isShareLocationData(activity)) {
                ElnezoSDK.userUpdatedConsentGranting(activity, false, ElnezoSDK.RegulationConsentFlow.SETTINGS,
                        activity.getString(R.string.lbl_share_location_data_description));
            }

            ElnezoSDK.setDataCollectionEnabled(activity, false);
        }
    }
}
