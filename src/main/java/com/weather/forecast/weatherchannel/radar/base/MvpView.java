package com.weather.forecast.weatherchannel.radar.base;

/**
 * The loading calls every presenter-driven view has; also the bound for BasePresenter.
 */
public interface MvpView {
    void showLoading();

    void hideLoading();
}
