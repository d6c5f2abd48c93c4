/*
 * Holds one chart bar's range and temperatures, plus chart-wide maxima and height that the
 * constructor leaves at zero for the caller to fill in.
 */
package com.weather.forecast.weatherchannel.custom;

public class ChartBarData {
    public int range;
    public int minTemperature;
    public int maxTemperature;
    public int maxRange;
    public int highestMinTemperature;
    public int highestMaxTemperature;
    public int chartHeight;

    public ChartBarData(int range, int minTemperature, int maxTemperature) {
        this.range = range;
        this.minTemperature = minTemperature;
        this.maxTemperature = maxTemperature;
    }
}
