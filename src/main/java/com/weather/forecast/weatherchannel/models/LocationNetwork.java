/*
 * Location data with city, country and coordinates behind getters, plus a public country code. No
 * constructor or setters are declared, so the private fields keep their defaults unless filled by
 * reflection, such as by a deserializer.
 */
package com.weather.forecast.weatherchannel.models;

public class LocationNetwork {
    public String country_code;
    private String city;
    private String country;
    private double latitude;
    private double longitude;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
