package com.weather.forecast.weatherchannel.e.a;

import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.MPL.DriftRacerMPLTournament.R;
import com.google.android.gms.ads.a.d;
import com.google.android.gms.ads.a.e;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.h;
import com.utility.DebugLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AdHelper {

    /**
     * In test mode, the hashed id of this device is added to the request builder.
     */
    public static c_2 buildAdRequest(Context context) {
        c_2.a_2 builder = new c_2.a_2();
        if (com.weather.forecast.weatherchannel.AppConfig.isTestMode) {
            builder.b(getHashedDeviceId(context));
        };
        return builder.a();
    }

    private static d buildAdManagerRequest(Context context) {
        d.a_2 builder = new d.a_2();
        if (com.weather.forecast.weatherchannel.AppConfig.isTestMode) {
            builder.a(getHashedDeviceId(context));
        };
        return builder.a();
    }

    public static void showBannerIn(ViewGroup layout, e adview) {
        try {
            if (!com.weather.forecast.weatherchannel.AppConfig.isShowAds || adview == null) {
                layout.setVisibility(View.GONE);
                return;
            }
            // A view can have only one parent, so the ad is detached from its old container first.
            // If it is already in this layout, nothing is changed.
            if(adview.getParent() != null){
                if(adview.getParent() == layout){
                    return;
                }else{
                    ((ViewGroup)adview.getParent()).removeAllViews();
                }
            }
            layout.setVisibility(View.VISIBLE);
            layout.removeAllViews();
            layout.addView(adview);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * In test mode the adId argument is ignored and the test interstitial unit is used instead.
     * The ad starts loading before it is returned.
     */
    public static h createInterstitial(Context context, String adId, com.google.android.gms.ads.a_2 adListener) {
        if (context == null) {
            return null;
        }
        String interstitialUnit = adId;
        if (com.weather.forecast.weatherchannel.AppConfig.isTestMode) {
            interstitialUnit = context.getString(R.string.interstitial_test_id);
        }
        h interstitialAd = new h(context);
        interstitialAd.a(interstitialUnit);
        if (adListener != null) {
            interstitialAd.a(adListener);
        }
        interstitialAd.a(AdHelper.buildAdRequest(context));
        return interstitialAd;
    }

    public static e createBanner(Context context, com.google.android.gms.ads.a_2 adListener) {
        if (context == null) {
            return null;
        }

        String adUnitId = context.getString(R.string.banner_medium_ad_hour_day_list);
        if (com.weather.forecast.weatherchannel.AppConfig.isTestMode) {
            adUnitId = context.getString(R.string.banner_test_id);
        }

        // The application context is used so the banner does not hold a reference to the calling
        // context.
        Context applicationContext = context.getApplicationContext();
        return buildBanner(applicationContext, adUnitId, adListener);
    }

    public static e createBannerAd(Context context, String adId, com.google.android.gms.ads.a_2 adListener) {
        if (context == null) {
            return null;
        }

        String adUnitId = adId;
        if (com.weather.forecast.weatherchannel.AppConfig.isTestMode) {
            adUnitId = context.getString(R.string.banner_test_id);
        }

        Context applicationContext = context.getApplicationContext();
        e adView = new e(applicationContext);
        adView.setAdSizes(com.google.android.gms.ads.d.a);
        adView.setAdUnitId(adUnitId);
        if (adListener != null)
            adView.setAdListener(adListener);
        // The banner stays hidden while it loads. Callers show it later, for example through
        // showBannerIn.
        adView.setVisibility(View.GONE);
        adView.a(buildAdManagerRequest(context));
        return adView;
    }

    /**
     * Unlike the other builders, this one sets the listener even when it is null.
     */
    private static e buildBanner(Context applicationContext, String adUnitId, com.google.android.gms.ads.a_2 adListener) {
        e adView = new e(applicationContext);
        adView.setAdSizes(com.google.android.gms.ads.d.a);
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(adListener);
        adView.setVisibility(View.GONE);
        adView.a(buildAdManagerRequest(applicationContext));
        return adView;
    }

    public static e createLargeBanner(Context context, String adId, com.google.android.gms.ads.a_2 adListener) {
        if (context == null) {
            return null;
        }

        String adUnitId = adId;
        if (com.weather.forecast.weatherchannel.AppConfig.isTestMode) {
            adUnitId = context.getString(R.string.banner_test_id);
        }

        // Built with the given context rather than the application context.
        e adView = new e(context);
        adView.setAdSizes(com.google.android.gms.ads.d.e);
        adView.setAdUnitId(adUnitId);
        if (adListener != null)
            adView.setAdListener(adListener);
        adView.setVisibility(View.GONE);
        adView.a(buildAdManagerRequest(context));
        return adView;
    }

    public static e createMediumRectangleBanner(Context context, String adId, com.google.android.gms.ads.a_2 adListener) {
        if (context == null) {
            return null;
        }

        String adUnitId = adId;
        if (com.weather.forecast.weatherchannel.AppConfig.isTestMode) {
            adUnitId = context.getString(R.string.banner_test_id);
        }

        e adView = new e(context);
        adView.setAdSizes(com.google.android.gms.ads.d.c);
        adView.setAdUnitId(adUnitId);
        if (adListener != null)
            adView.setAdListener(adListener);
        adView.setVisibility(View.GONE);
        adView.a(buildAdManagerRequest(context));
        return adView;
    }

    // get deviceId hashed md5
    public static String getHashedDeviceId(Context context) {
        String deviceID = "";
        try {

            // The ANDROID_ID is hashed with MD5 and written as 32 uppercase hex characters, two
            // characters per byte.
            String g_deviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(g_deviceId.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String, two digits per byte
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF treats the byte as unsigned, so a byte of -1 becomes "ff"
                // instead of a negative value. The loop below pads single digits, so 0x0A becomes
                // "0a".
                String hex = Integer.toHexString(0xFF & messageDigest[i]);
                while (hex.length() < 2)
                    hex = "0" + hex;
                hexString.append(hex);
            }
            deviceID = hexString.toString();
            String hashDeviceId = deviceID.toUpperCase();
            return hashDeviceId;

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Returns an empty string only when MD5 is unavailable. Other exceptions are not caught
        // here and reach the caller.
        return "";
    }

}
