/*
 * Search response: a key string and a list of matched addresses with coordinates.
 */
package com.weather.forecast.weatherchannel.models.search;

import java.util.List;

public class SearchAddress {
    public String key;
    public List<SearchAddressEntity> results;
}
