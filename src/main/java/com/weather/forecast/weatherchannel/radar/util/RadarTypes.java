/*
 * Public entry point to the package-private RadarUtils.buildRadarTypes, plus a mutable static
 * enabled flag that starts true.
 */
package com.weather.forecast.weatherchannel.radar.util;

import android.content.Context;

import com.weather.forecast.weatherchannel.models.radar.RadarType;

import java.util.List;

public class RadarTypes {
    public static boolean enabled = true;
    public static List<RadarType> getRadarTypes(Context context, List<String> activeRadarTypes) {
        return RadarUtils.buildRadarTypes(context, activeRadarTypes);
    }
}
