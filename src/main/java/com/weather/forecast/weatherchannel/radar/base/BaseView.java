package com.weather.forecast.weatherchannel.radar.base;

/**
 * Marker type for screens driven by a presenter.
 */
public interface BaseView extends MvpView {
}
