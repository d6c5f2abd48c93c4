/*
 * Full forecast for one place: coordinates, timezone and offset as strings; current, hourly and
 * daily blocks; and fields the app sets itself. Only updatedTime, language and addressFormatted
 * have setters, so the rest come from the parsed response.
 */
package com.weather.forecast.weatherchannel.models.weather;

public class WeatherEntity {
    private String latitude;
    private String longitude;
    private String timezone;
    private String offset;
    private Currently currently;
    private Hourly hourly;
    private Daily daily;
    /**
     * Milliseconds compared with System.currentTimeMillis in DailyNotificationJob; an age of 30
     * minutes or more triggers a refetch.
     */
    private long updatedTime;
    private String language;
    private String addressFormatted;

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getOffset() {
        return offset;
    }

    public Currently getCurrently() {
        return currently;
    }

    public Hourly getHourly() {
        return hourly;
    }

    public Daily getDaily() {
        return daily;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getAddressFormatted() {
        return addressFormatted;
    }

    public void setAddressFormatted(String addressFormatted) {
        this.addressFormatted = addressFormatted;
    }
}
