/*
 * Subclass of FamousCity that adds no fields, so it carries exactly the same data.
 */
package com.weather.forecast.weatherchannel.models;

public class LocalCity extends FamousCity {
}
