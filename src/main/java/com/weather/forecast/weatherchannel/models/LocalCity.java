package com.weather.forecast.weatherchannel.models;

public class LocalCity {
    public String address_name;
    public String search_name;
    public String city_name;
    public String country_name;
    public double latitude;
    public double longitude;
}
