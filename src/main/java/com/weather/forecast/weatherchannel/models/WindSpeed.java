/*
 * Wind speed unit choices, with getList turning them into display labels in declaration order.
 */
package com.weather.forecast.weatherchannel.models;

import android.content.Context;

import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;

import java.util.ArrayList;
import java.util.List;

public enum WindSpeed {
    Mph, Kmh, Ms, Knot, Fts;

    /**
     * Asks WeatherFormatter for each constant's label, so index i of the list matches values()[i];
     * for example, index 1 holds the label for Kmh.
     */
    public static List<String> getList(Context context) {
        List<String> list = new ArrayList<>();
        for (WindSpeed windSpeed : values()) {
            list.add(WeatherFormatter.getWindSpeedUnitLabel(context, windSpeed));
        }
        return list;
    }
}
