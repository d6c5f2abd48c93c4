package com.weather.forecast.weatherchannel.radar.base;

/**
 * Marker for radar widgets.
 */
public interface RadarView extends BaseView {
}
