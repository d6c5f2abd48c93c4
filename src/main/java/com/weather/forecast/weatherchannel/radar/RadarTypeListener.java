/*
 * Callback through which the overlay menu reports the radar type the user picked.
 */
package com.weather.forecast.weatherchannel.radar;

import com.weather.forecast.weatherchannel.models.radar.RadarType;

public interface RadarTypeListener {
    void onRadarTypeSelected(RadarType radarType);
}
