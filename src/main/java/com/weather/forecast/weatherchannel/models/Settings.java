/*
 * Public flags for temperature unit, 12-hour time, lock screen and the two notification kinds;
 * each defaults to false.
 */
package com.weather.forecast.weatherchannel.models;

public class Settings {
    public boolean isTemperatureF;
    public boolean isTimeFormat12;
    public boolean isLockScreen;
    public boolean isDailyNotification;
    public boolean isOngoingNotification;
}
