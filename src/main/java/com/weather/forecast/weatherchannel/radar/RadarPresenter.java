/*
 * Prepares data for the radar screen: start() first builds unit settings from stored preferences,
 * then resolves the address by name and tells the view to move there. Views are reached through
 * BasePresenter's getView(); the activity attaches itself before calling start() and detaches in
 * onDestroy.
 */
package com.weather.forecast.weatherchannel.radar;

import android.content.Context;

import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.models.AppSettings;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.WindSpeed;
import com.weather.forecast.weatherchannel.radar.base.BasePresenter;

public class RadarPresenter extends BasePresenter<RadarView> {
    private AppSettings settings;

    private double latitude = 0;
    private double longitude = 0;

    private String temperatureUnit = "";
    private String windSpeedUnit = "";
    private Context context;
    private String addressName;

    RadarPresenter(Context context, String addressName) {
        this.context = context;
        this.addressName = addressName;
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    void start() {
        loadSettings();
        loadAddress();
    }

    /**
     * onAddressLoaded is called even for a null address; only a non-null one updates the
     * coordinates and moves the radar. Exceptions from the lookup or the view are logged, not
     * rethrown.
     */
    private void loadAddress() {
        try {
            Address address = ApplicationModules.getAddressByName(context, addressName);
            getView().onAddressLoaded(address);
            if (address != null) {
                latitude = address.getGeometry().getLocation().getLat();
                longitude = address.getGeometry().getLocation().getLng();
                getView().moveRadarTo(latitude, longitude);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private void loadSettings() {
        // Temperature unit is "F" or "C"; the wind speed unit falls back to WindSpeed.Kmh's text
        // when none is saved.
        temperatureUnit = WeatherFormatter.isFahrenheit(context) ? "F" : "C";
        windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        settings = new AppSettings(temperatureUnit, windSpeedUnit);
        if (getView() != null){
            getView().onSettingsLoaded(settings);
        }
    }
}
