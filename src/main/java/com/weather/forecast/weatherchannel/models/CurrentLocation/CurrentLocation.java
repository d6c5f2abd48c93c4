/*
 * Wraps a list of address results; getResults returns the list as held, which may be null.
 */
package com.weather.forecast.weatherchannel.models.CurrentLocation;

import java.util.List;

public class CurrentLocation {
    private List<AddressLocation> results;

    public List<AddressLocation> getResults() {
        return results;
    }
}
