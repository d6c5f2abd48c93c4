/*
 * Holds two forecast-kind string constants, plus static fields shared app-wide: an open counter
 * and four ad views.
 */
package com.weather.forecast.weatherchannel.weather;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class ForecastType {
    public static final String HOURLY = "HOURLY";
    public static final String DAILY = "DAILY";
    public static int fragmentOpenCount = 0;
    public static PublisherAdView bannerAd, bannerId, BANNER, NATIVE_PAGE;
}
