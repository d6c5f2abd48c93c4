/*
 * Keeps the attached view for a presenter; getView returns null before attachView and after
 * detachView.
 */
package com.weather.forecast.weatherchannel.radar.base;

public abstract class BasePresenter<V extends MvpView> {

    private V presenterView;

    public void attachView(V view) {
        presenterView = view;
    }

    public void detachView() {
        presenterView = null;
    }

    public V getView() {
        return presenterView;
    }
}
