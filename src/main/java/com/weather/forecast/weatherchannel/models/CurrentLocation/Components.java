/*
 * One part of an address: long and short names plus the type labels that classify it.
 */
package com.weather.forecast.weatherchannel.models.CurrentLocation;

import java.util.List;

public class Components {
    public String long_name;
    public String short_name;
    public List<String> types;
}
