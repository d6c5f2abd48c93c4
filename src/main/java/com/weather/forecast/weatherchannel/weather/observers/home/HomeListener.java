/*
 * Show and hide callbacks with empty defaults; ScreenStateRegistry calls only onShow.
 */
package com.weather.forecast.weatherchannel.weather.observers.home;

public interface HomeListener {
    default void onShow() {
    }

    default void onHide() {
    }
}
