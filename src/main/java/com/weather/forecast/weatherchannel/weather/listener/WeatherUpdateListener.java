/*
 * A single callback that reports whether the lock screen is on, together with a source string.
 */
package com.weather.forecast.weatherchannel.weather.listener;

public interface WeatherUpdateListener {
    void onLockScreenUpdated(boolean isLockScreenOn, String source);
}
