/*
 * Labels requests so one RequestListener can tell which request a success or failure belongs to.
 */
package com.weather.forecast.weatherchannel.request;

public enum RequestType {
    ADDRESS_DETAILS,
    WEATHER_REQUEST,
    WEATHER_REQUEST_HOURLY,
    LOCATION_REQUEST,
    CURRENT_LOCATION_IP,
    LOCK_WEATHER,
    NOTIFI_WEATHER,
    WIDGET_WEATHER,
    NOTIFI_TEMP_WEATHER
}
