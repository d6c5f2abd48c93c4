/*
 * Maps a weather icon key to a drawable resource id, with one mapping for full backgrounds and a
 * parallel one that uses the _widget drawables. A null or unrecognised key falls back to the
 * default background kept in WeatherFormatter, which is initialised lazily the first time it is
 * needed.
 */
package com.weather.forecast.weatherchannel.WidgetUtils;

import com.MPL.DriftRacerMPLTournament.R;

public class BackgroundResolver {

    /**
     * The null check must come before the switch, because switching on a null String throws
     * NullPointerException. Matching is exact and case-sensitive, so "Rain" gets the default
     * background, not bg_rain.
     */
    public static int drawableForWeather(String icon) {

        if (icon == null)
            return getDefaultBackground();

        switch (icon) {

            case "clear-day":
                return R.drawable.bg_clear_day;
            case "clear-night":
                return R.drawable.bg_clear_night;
            case "rain":
                return R.drawable.bg_rain;
            case "snow":
                return R.drawable.bg_snow;
            case "sleet":
                return R.drawable.bg_sleet;
            // "wind" and "cloudy" have only day drawables, returned whatever the time of day.
            case "wind":
                return R.drawable.bg_wind_day;
            case "fog":
                return R.drawable.bg_fog;
            case "cloudy":
                return R.drawable.bg_cloudy_day;
            case "partly-cloudy-day":
                return R.drawable.bg_partly_cloudy_day;
            case "partly-cloudy-night":
                return R.drawable.bg_partly_cloudy_night;
            case "night":
                return R.drawable.bg_night;
            default:
                return getDefaultBackground();
        }
    }

    /**
     * Recognises the same eleven keys as drawableForWeather, so a key added to one switch has to
     * be added to the other. The fallback is the shared default, not a widget-specific one.
     */
    public static int widgetDrawableForWeather(String icon) {
        if (icon == null) {
            return getDefaultBackground();
        }
        switch (icon) {
            case "clear-day":
                return R.drawable.bg_clear_day_widget;
            case "clear-night":
                return R.drawable.bg_clear_night_widget;
            case "rain":
                return R.drawable.bg_rain_widget;
            case "snow":
                return R.drawable.bg_snow_widget;
            case "sleet":
                return R.drawable.bg_sleet_widget;
            case "wind":
                return R.drawable.bg_wind_widget;
            case "fog":
                return R.drawable.bg_fog_widget;
            case "cloudy":
                return R.drawable.bg_cloudy_day_widget;
            case "partly-cloudy-day":
                return R.drawable.bg_partly_cloudy_day_widget;
            case "partly-cloudy-night":
                return R.drawable.bg_partly_cloudy_night_widget;
            case "night":
                return R.drawable.bg_night_widget;
            default:
                return getDefaultBackground();
        }
    }

    /**
     * Zero means no default has been stored yet, since Android never assigns resource id 0. Later
     * calls reuse the stored id.
     */
    private static int getDefaultBackground() {
        if (WeatherFormatter.defaultBackground == 0) {
            WeatherFormatter.initDefaultBackground();
        }
        return WeatherFormatter.defaultBackground;
    }
}
