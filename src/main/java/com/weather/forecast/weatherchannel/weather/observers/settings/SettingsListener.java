/*
 * Refresh and dismiss callbacks with empty defaults; LockScreenRegistry calls only onRefresh.
 */
package com.weather.forecast.weatherchannel.weather.observers.settings;

public interface SettingsListener {
    default void onRefresh() {
    }

    default void onDismiss() {
    }
}
