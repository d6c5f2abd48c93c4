/*
 * A single callback that reports a clicked view together with a boolean flag.
 */
package com.weather.forecast.weatherchannel.weather.listeners;

import android.view.View;

public interface WeatherActionHandler {
    void onViewClicked(View v, boolean click);
}
