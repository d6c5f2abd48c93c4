/*
 * An empty interface that declares no methods.
 */
package com.weather.forecast.weatherchannel.weather.listeners;

public interface WeatherResponseListener {
}
