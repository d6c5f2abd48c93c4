/*
 * Plain mutable holder for one widget row: time in milliseconds, temperatures, icon, summary.
 */
package com.weather.forecast.weatherchannel.widgets.items;

public class WidgetItem {
    public long timeMillis = 0;
    public double temperatureMax;
    public double temperatureMin;
    public String icon = "";
    public String summary = "";

}
