package com.weather.forecast.weatherchannel.radar.base;

/**
 * Marker interface with no methods, used as the bound for BasePresenter.
 */
public interface MvpView {

}
