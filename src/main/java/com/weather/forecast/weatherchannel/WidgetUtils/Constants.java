/*
 * Holds a mutable static array of country codes, initialised with one entry.
 */
package com.weather.forecast.weatherchannel.WidgetUtils;

public class Constants {
    public static String[] localCityCountries = new String[]{"VN"};
}
