/*
 * Base class for the app's fragments. It caches the hosting MainActivity, exposes the unit and
 * time-format flags, and routes request callbacks to overridable hooks. Subclasses override the
 * empty refresh methods, which UnitSettingsDialog calls after a unit changes, and override
 * onRequestSuccess/onRequestError to handle network results.
 */
package com.weather.forecast.weatherchannel.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.utility.UtilsLib;
import com.weather.forecast.weatherchannel.MainActivity;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;
import com.weather.forecast.weatherchannel.request.RequestListener;
import com.weather.forecast.weatherchannel.request.RequestType;

public class BaseFragment extends Fragment implements RequestListener, Response.ErrorListener {
    protected MainActivity mainActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mainActivity stays null under any other host activity, so subclass code that calls it
        // assumes a MainActivity host.
        if (context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
        }
    }

    /**
     * Returns true for Fahrenheit, not a unit value.
     */
    public boolean getTemperatureUnit() {
        return WeatherFormatter.isFahrenheit(getContext());
    }

    /**
     * Returns true for the 12-hour clock.
     */
    public boolean getTimeFormat() {
        return WeatherFormatter.is12HourFormat(getContext());
    }

    public void showErrorMessage(String message) {
        UtilsLib.showToast(getContext(), message);
    }

    public void refreshTemperatures() {
    }

    public void refreshPrecipitation() {
    }

    public void refreshPressure() {
    }

    public void refreshWind() {
    }

    public void refreshLocationTitle() {
    }

    public void updateTimeText() {
    }

    @Override
    public void onSuccess(RequestType type, String data, String messages) {
        onRequestSuccess(type, data, messages);
    }

    @Override
    public void onFailure(RequestType type, int errorCode, String messages) {
        // Failures pass through onError, so a subclass that overrides onError sees them before
        // onRequestError does.
        onError(type, errorCode, messages);
    }

    public void onError(RequestType type, int errorCode, String messages) {
        onRequestError(type, errorCode, messages);
    }

    public void onRequestSuccess(RequestType type, String data, String messages) {
    }

    public void onRequestError(RequestType type, int errorCode, String messages) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
