/*
 * One hourly entry: every Currently field plus ozone, which DataDay also carries.
 */
package com.weather.forecast.weatherchannel.models.weather;

public class DataHour extends Currently {
    private double ozone;

    public double getOzone() {
        return ozone;
    }
}
