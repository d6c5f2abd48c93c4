/*
 * Builds Google Mobile Ads requests, banner views of three sizes and interstitials. When
 * AppConfig.isTestMode is set, unit ids are replaced by test ids from resources, and each request
 * registers this device as a test device using an upper-case MD5 hex of ANDROID_ID. Every banner
 * factory returns a view that is GONE and already loading; showBannerIn later puts a view into a
 * container and makes it visible. The factories return null when the context is null.
 */
package com.weather.forecast.weatherchannel.WidgetUtils.ads;

import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.MPL.DriftRacerMPLTournament.R;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.utility.DebugLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AdHelper {

    /**
     * The request type used for interstitials; the Publisher request below is used for the banner
     * views.
     */
    public static AdRequest buildAdRequest(Context context) {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (com.weather.forecast.weatherchannel.AppConfig.isTestMode) {
            builder.addTestDevice(getHashedDeviceId(context));
        };
        return builder.build();
    }

    private static PublisherAdRequest buildAdManagerRequest(Context context) {
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        if (com.weather.forecast.weatherchannel.AppConfig.isTestMode) {
            builder.addTestDevice(getHashedDeviceId(context));
        };
        return builder.build();
    }

    /**
     * Hides the container when ads are off or no view was given. A view already inside this layout
     * is left as it is. Otherwise the view is detached by clearing its old parent, which removes
     * that parent's other children too, because addView throws IllegalStateException for a view
     * that still has a parent. Exceptions are only logged.
     */
    public static void showBannerIn(ViewGroup layout, PublisherAdView adview) {
        try {
            if (!com.weather.forecast.weatherchannel.AppConfig.isShowAds || adview == null) {
                layout.setVisibility(View.GONE);
                return;
            }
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
     * The listener is attached before loadAd, so the load callbacks reach it. Loading starts
     * before the ad is returned.
     */
    public static InterstitialAd createInterstitial(Context context, String adId, com.google.android.gms.ads.AdListener adListener) {
        if (context == null) {
            return null;
        }
        String interstitialUnit = adId;
        if (com.weather.forecast.weatherchannel.AppConfig.isTestMode) {
            interstitialUnit = context.getString(R.string.interstitial_test_id);
        }
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(interstitialUnit);
        if (adListener != null) {
            interstitialAd.setAdListener(adListener);
        }
        interstitialAd.loadAd(AdHelper.buildAdRequest(context));
        return interstitialAd;
    }

    /**
     * The unit id comes from a fixed resource, not from the caller. The listener is passed on even
     * when null, unlike the other banner factories, which skip a null listener.
     */
    public static PublisherAdView createBanner(Context context, com.google.android.gms.ads.AdListener adListener) {
        if (context == null) {
            return null;
        }

        String adUnitId = context.getString(R.string.banner_medium_ad_hour_day_list);
        if (com.weather.forecast.weatherchannel.AppConfig.isTestMode) {
            adUnitId = context.getString(R.string.banner_test_id);
        }

        // This and createBannerAd build the view on the application context, while
        // createLargeBanner and createMediumRectangleBanner use the context passed in.
        Context applicationContext = context.getApplicationContext();
        return buildBanner(applicationContext, adUnitId, adListener);
    }

    public static PublisherAdView createBannerAd(Context context, String adId, com.google.android.gms.ads.AdListener adListener) {
        if (context == null) {
            return null;
        }

        String adUnitId = adId;
        if (com.weather.forecast.weatherchannel.AppConfig.isTestMode) {
            adUnitId = context.getString(R.string.banner_test_id);
        }

        Context applicationContext = context.getApplicationContext();
        PublisherAdView adView = new PublisherAdView(applicationContext);
        adView.setAdSizes(com.google.android.gms.ads.AdSize.BANNER);
        adView.setAdUnitId(adUnitId);
        if (adListener != null)
            adView.setAdListener(adListener);
        // Kept GONE until showBannerIn or the caller makes it visible.
        adView.setVisibility(View.GONE);
        adView.loadAd(buildAdManagerRequest(context));
        return adView;
    }

    /**
     * Shared by createBanner. It uses a standard banner size and loads a Publisher request built
     * from the application context.
     */
    private static PublisherAdView buildBanner(Context applicationContext, String adUnitId, com.google.android.gms.ads.AdListener adListener) {
        PublisherAdView adView = new PublisherAdView(applicationContext);
        adView.setAdSizes(com.google.android.gms.ads.AdSize.BANNER);
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(adListener);
        adView.setVisibility(View.GONE);
        adView.loadAd(buildAdManagerRequest(applicationContext));
        return adView;
    }

    /**
     * Same steps as createBannerAd, but with a LARGE_BANNER size and the caller's context.
     */
    public static PublisherAdView createLargeBanner(Context context, String adId, com.google.android.gms.ads.AdListener adListener) {
        if (context == null) {
            return null;
        }

        String adUnitId = adId;
        if (com.weather.forecast.weatherchannel.AppConfig.isTestMode) {
            adUnitId = context.getString(R.string.banner_test_id);
        }

        PublisherAdView adView = new PublisherAdView(context);
        adView.setAdSizes(com.google.android.gms.ads.AdSize.LARGE_BANNER);
        adView.setAdUnitId(adUnitId);
        if (adListener != null)
            adView.setAdListener(adListener);
        adView.setVisibility(View.GONE);
        adView.loadAd(buildAdManagerRequest(context));
        return adView;
    }

    /**
     * Same steps as createLargeBanner, with the MEDIUM_RECTANGLE size.
     */
    public static PublisherAdView createMediumRectangleBanner(Context context, String adId, com.google.android.gms.ads.AdListener adListener) {
        if (context == null) {
            return null;
        }

        String adUnitId = adId;
        if (com.weather.forecast.weatherchannel.AppConfig.isTestMode) {
            adUnitId = context.getString(R.string.banner_test_id);
        }

        PublisherAdView adView = new PublisherAdView(context);
        adView.setAdSizes(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(adUnitId);
        if (adListener != null)
            adView.setAdListener(adListener);
        adView.setVisibility(View.GONE);
        adView.loadAd(buildAdManagerRequest(context));
        return adView;
    }

    // get deviceId hashed md5
    public static String getHashedDeviceId(Context context) {
        String deviceID = "";
        try {

            String g_deviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // MD5 gives 16 bytes, which become 32 hex digits. The ANDROID_ID text is converted
            // with the platform default charset. When MD5 is unavailable the method returns "".
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(g_deviceId.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String, two digits per byte
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns a negative byte such as -1 into 255, giving "ff" instead
                // of "ffffffff". The loop below pads a value like 0x0A from "a" to "0a", which
                // becomes "0A" after toUpperCase.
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
        return "";
    }

}
