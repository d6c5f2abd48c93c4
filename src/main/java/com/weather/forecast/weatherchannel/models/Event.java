/*
 * Event values; WEATHER_NEWS_STATUS_CHANGED is posted on EventBus by WeatherNewsHelper.setEnabled.
 */
package com.weather.forecast.weatherchannel.models;

public enum Event {
    CURRENT_ADDRESS_CHANGED, WEATHER_NEWS_STATUS_CHANGED, DARK_BACKGROUND_ENABLE, CHECK_AUTO_START_MANAGER
}
