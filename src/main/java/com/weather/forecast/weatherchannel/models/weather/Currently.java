/*
 * Serializable weather values for one moment, exposed through getters with no setters. DataHour
 * extends it, so HourlyAdapter reads these same fields for each hour. Time is in seconds and
 * temperatures are handled as Fahrenheit by the display code.
 */
package com.weather.forecast.weatherchannel.models.weather;

import java.io.Serializable;

public class Currently implements Serializable {
    /**
     * Epoch seconds; HourlyAdapter multiplies it by 1000 before formatting.
     */
    private long time;
    private String summary;
    /**
     * Passed to WeatherFormatter.getWeatherIcon to pick the drawable.
     */
    private String icon;
    /**
     * Treated as Fahrenheit: HourlyAdapter converts it only when Fahrenheit is off, then rounds
     * it.
     */
    private double temperature;
    private double apparentTemperature;
    private double dewPoint;
    private double humidity;
    private double cloudCover;
    private double pressure;
    private double windSpeed;
    private double windBearing;
    private double uvIndex;
    private double precipIntensity;
    /**
     * Held as a String, unlike the numeric measures, so callers must parse it to compute with it.
     */
    private String precipProbability;
    private String precipType;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindBearing() {
        return windBearing;
    }

    public double getUvIndex() {
        return uvIndex;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }

    public String getPrecipProbability() {
        return precipProbability;
    }

    public String getPrecipType() {
        return precipType;
    }
}
