/*
 * Place record with coordinates held as strings, plus full and short names and a country code.
 */
package com.weather.forecast.weatherchannel.models;

public class GeoPlace {
    public String latitude;
    public String longitude;
    public String full_address_name;
    public String short_address_name;
    public String country_code;
}
