/*
 * Holds the list of daily entries; DailyNotificationJob uses entry 0 after checking that the list
 * is not empty.
 */
package com.weather.forecast.weatherchannel.models.weather;

import java.util.ArrayList;

public class Daily {
    private ArrayList<DataDay> data;

    public ArrayList<DataDay> getData() {
        return data;
    }
}
