/*
 * Holds two constant lists of two-letter country codes; interface fields are implicitly public,
 * static and final.
 */
package com.weather.forecast.weatherchannel.WidgetUtils;

public interface CountryCodes {

    String localeCountryCodes[] = new String[]{"BS", "BZ", "KY", "PW", "US"};

    String alternateCountryCodes[] = new String[]{"GB", "US", "WS", "BS", "BZ", "VG", "VI", "KY", "DM", "DO", "GD", "MM"};

}
