/*
 * One geocoding result: a formatted address readable through its getter, plus a public list of
 * address components.
 */
package com.weather.forecast.weatherchannel.models.CurrentLocation;

import java.util.ArrayList;

public class AddressLocation {
    private String formatted_address;
    public ArrayList<Components> address_components;

    public String getFormatted_address() {
        return formatted_address;
    }
}
