/*
 * Serializable saved location: a formatted name, a Geometry with coordinates, a country code and
 * two flags. DailyNotificationJob reads the first saved Address, stops when its geometry is null,
 * and uses the formatted name as the notification title.
 */
package com.weather.forecast.weatherchannel.models.Location;

import java.io.Serializable;

public class Address implements Serializable {
    private String formatted_address;
    private Geometry geometry;
    private String country_code;
    /**
     * Public, with no getter or setter, unlike the other fields.
     */
    public boolean isCurrentAddress;
    /**
     * Has a getter but no setter in this class.
     */
    private boolean isAdView;

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public boolean isAdView() {
        return isAdView;
    }
}
