/*
 * Holds only a nested, one-method callback interface for home-button presses.
 */
package com.weather.forecast.weatherchannel.weather.home;

public class HomeWatcher {
    public interface HomeListener {
        void onHomePressed();
    }
}
