/*
 * A two-method contract for stopping pager touch interception and for unlocking the screen.
 */
package com.weather.forecast.weatherchannel.weather.listeners;

public interface ScreenController {
    void disallowPagerIntercept();

    void unlockScreen();
}
