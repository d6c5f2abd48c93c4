/*
 * The two precipitation unit choices; declaration order fixes their ordinal values.
 */
package com.weather.forecast.weatherchannel.models;

public enum Precipitation {
    mm, in
}
