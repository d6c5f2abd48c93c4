/*
 * One search match: an address name with latitude and longitude as doubles.
 */
package com.weather.forecast.weatherchannel.models.search;

public class SearchAddressEntity {
    public String address_name;
    public double latitude;
    public double longitude;
}
