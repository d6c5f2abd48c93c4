/*
 * View contract the presenter drives: map movement, unit settings, resolved address, plus radar
 * type selection.
 */
package com.weather.forecast.weatherchannel.radar;

import com.weather.forecast.weatherchannel.models.AppSettings;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.radar.base.MvpView;

public interface RadarView extends MvpView, RadarTypeListener {
    void moveRadarTo(double latitude, double longitude);
    void onSettingsLoaded(AppSettings settings);
    void onAddressLoaded(Address address);
}
