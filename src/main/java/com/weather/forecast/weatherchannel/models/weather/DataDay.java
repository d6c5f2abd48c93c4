/*
 * Serializable forecast for one day, exposed through getters with no setters. DailyAdapter shows
 * its weekday and icon, and DailyNotificationJob builds its text from the summary, icon and the
 * two temperature extremes.
 */
package com.weather.forecast.weatherchannel.models.weather;

import java.io.Serializable;

public class DataDay implements Serializable {
    /**
     * Epoch seconds; DailyAdapter multiplies it by 1000 before formatting the weekday.
     */
    private long time;
    /**
     * Run through WeatherFormatter.getSummaryText before it appears in the notification text.
     */
    private String summary;
    /**
     * Passed to WeatherFormatter.getWeatherIcon for both the list icon and the notification's
     * small icon.
     */
    private String icon;
    private long sunriseTime;
    private long sunsetTime;
    /**
     * Kept as a String rather than a number.
     */
    private String moonPhase;
    /**
     * Treated as Fahrenheit: DailyNotificationJob converts min and max only in Celsius mode, then
     * rounds them to whole degrees.
     */
    private double temperatureMin;
    private double temperatureMax;
    private double apparentTemperatureMax;
    private double dewPoint;
    private double humidity;
    private double cloudCover;
    private double pressure;
    private double windSpeed;
    private double windBearing;
    private double uvIndex;
    private double precipIntensity;
    /**
     * Held as a String, unlike the numeric measures, so callers must parse it.
     */
    private String precipProbability;
    private String precipType;
    private double ozone;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }

    public String getMoonPhase() {
        return moonPhase;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getApparentTemperatureMax() {
        return apparentTemperatureMax;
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

    public double getOzone() {
        return ozone;
    }
}
