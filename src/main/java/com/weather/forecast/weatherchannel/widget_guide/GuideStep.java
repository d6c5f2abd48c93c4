package com.weather.forecast.weatherchannel.widget_guide;

/**
 * Plain holder; the constructor takes label before iconRes, unlike the field order.
 */
public class GuideStep {
    public int index;
    public int iconRes;
    public String label;

    public GuideStep(int index, String label, int iconRes) {
        this.index = index;
        this.iconRes = iconRes;
        this.label = label;
    }
}
