/*
 * One radar layer choice. RadarOverlayMenu compares type with the saved preference and shows
 * activeIcon for the selected entry and icon for the others; title is the row text.
 */
package com.weather.forecast.weatherchannel.models.radar;

public class RadarType {
    public String title;
    public String type;
    public int icon;
    public int activeIcon;

    public RadarType(String title, String type, int icon, int activeIcon) {
        this.title = title;
        this.type = type;
        this.icon = icon;
        this.activeIcon = activeIcon;
    }
}
