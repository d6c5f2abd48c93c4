/*
 * Plain holder for a guide step's label, image and icon resources; note that the constructor takes
 * the label second.
 */
package com.weather.forecast.weatherchannel.widget_guide;

public class GuideStep {
    public int imageRes;
    public int iconRes;
    public String label;

    public GuideStep(int imageRes, String label, int iconRes) {
        this.imageRes = imageRes;
        this.iconRes = iconRes;
        this.label = label;
    }
}
