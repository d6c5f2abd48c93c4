/*
 * The four pressure unit choices; declaration order fixes their ordinal values.
 */
package com.weather.forecast.weatherchannel.models;

public enum Pressure {
    mbar, mmHg, inHg, hPa
}
