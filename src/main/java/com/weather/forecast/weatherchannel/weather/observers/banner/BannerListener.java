/*
 * A time-update callback with an empty default; TimeTickRegistry invokes it on refresh.
 */
package com.weather.forecast.weatherchannel.weather.observers.banner;

public interface BannerListener {
    default void updateTime() {
    }
}
