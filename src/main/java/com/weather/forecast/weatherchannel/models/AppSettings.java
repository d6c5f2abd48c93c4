/*
 * Holds the chosen temperature and wind speed units as plain strings, set once through the
 * constructor.
 */
package com.weather.forecast.weatherchannel.models;

public class AppSettings {
    public String temperatureUnit;
    public String windSpeedUnit;

    public AppSettings(String temperatureUnit, String windSpeedUnit) {
        this.temperatureUnit = temperatureUnit;
        this.windSpeedUnit = windSpeedUnit;
    }
}
