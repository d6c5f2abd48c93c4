package com.weather.forecast.weatherchannel.e;

public class Constants {
    public static String[] localCityCountries = new String[]{"VN"};
}
