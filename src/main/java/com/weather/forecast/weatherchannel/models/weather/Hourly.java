/*
 * Holds the list of hourly entries, which HourlyAdapter shows one per row.
 */
package com.weather.forecast.weatherchannel.models.weather;

import java.util.ArrayList;

public class Hourly {
    private ArrayList<DataHour> data;

    public ArrayList<DataHour> getData() {
        return data;
    }
}
