/*
 * Resolves a latitude/longitude pair into a place name for the current location. requestAddress
 * remembers the coordinates and starts a reverse-geocode request with this object as its listener.
 * onSuccess passes the response text to resolveAddress, which parses it on a background scheduler,
 * updates the stored current address and the saved place, and emits a GeoPlace to the
 * LocationListener on the main thread. Request failures, empty results and parse errors all end in
 * onAddressError.
 */
package com.weather.forecast.weatherchannel.request;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.utility.DataUtils;
import com.utility.DebugLog;
import com.weather.forecast.weatherchannel.helper.location.LocationCallbacks;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.WidgetUtils.PlaceStorage;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;
import com.weather.forecast.weatherchannel.models.CurrentLocation.AddressLocation;
import com.weather.forecast.weatherchannel.models.CurrentLocation.Components;
import com.weather.forecast.weatherchannel.models.CurrentLocation.CurrentLocation;
import com.weather.forecast.weatherchannel.models.GeoPlace;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.Location.Geometry;
import com.weather.forecast.weatherchannel.models.Location.Location;

import java.util.ArrayList;

public class AddressResolver implements RequestListener {

    private final Context context;
    private final LocationCallbacks.LocationListener listener;
    /**
     * Set by requestAddress and read by parseAddress when a response is parsed, so they hold
     * whatever the latest call set, not anything taken from the response.
     */
    private double latitude, longitude;

    public AddressResolver(Context context, LocationCallbacks.LocationListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The context argument is used only to build the URL; parsing and storage use the
     * constructor's context. The outcome arrives through this object's onSuccess or onFailure.
     */
    public void requestAddress(Context context, double lat, double lng) {
        latitude = lat;
        longitude = lng;
        String url = UrlBuilder.buildGeocodeLatLngUrl(context, lat, lng);
        new NetworkRequester().fetchWithListener(url, "GET_ADDRESS_FROM_LAT_LNG", true, this, RequestType.ADDRESS_DETAILS);
    }

    @Override
    public void onSuccess(RequestType requestType, String result, String tag) {
        resolveAddress(result);
    }

    @SuppressLint("CheckResult")
    private void resolveAddress(String response) {
        // Parsing and storage run on the io scheduler, and the result is delivered on the main
        // thread; the listener calls happen only on that second one.
        Observable.create((ObservableOnSubscribe<GeoPlace>) emitter -> parseAddress(response, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(place -> notifySuccess(place), error -> notifyError(error));
    }

    /**
     * Only the first geocoder result is used, and it yields two strings: the geocoder's own
     * formatted_address and a composed one from formatAddress, such as "Ontario, Canada". The
     * full-address setting picks which one becomes the stored address, while the composed one is
     * always kept as short_address_name. The address is saved before the place, and both are saved
     * before the emit, so a listener that reads storage on success sees the new values.
     */
    private void parseAddress(String response, ObservableEmitter emitter) throws Exception {

        CurrentLocation currentLocation = DataUtils.parserObject(response, CurrentLocation.class);

        if (currentLocation != null && !currentLocation.getResults().isEmpty()) {
            try {
                String short_address = currentLocation.getResults().get(0).getFormatted_address();
                String formatted_address = formatAddress(currentLocation.getResults().get(0));
                String country_code = getCountryCode(currentLocation.getResults().get(0));

                DebugLog.loge("country_code: " + country_code);

                String address = WeatherFormatter.isFullAddressEnabled(context) ? short_address : formatted_address;

                // An existing current address is updated in place, so its other fields survive; a
                // new one is created and flagged as current only when none is stored.
                Address currentAddress = ApplicationModules.getCurrentAddress(context);

                if (currentAddress == null) {
                    currentAddress = new Address();
                    currentAddress.isCurrentAddress = true;
                }

                Geometry geometry = new Geometry(new Location(latitude, longitude));

                // An empty country code leaves any earlier stored code unchanged.
                if (!TextUtils.isEmpty(country_code))
                    currentAddress.setCountry_code(country_code);

                currentAddress.setFormatted_address(address);
                currentAddress.setGeometry(geometry);

                PreferenceHelper.saveObjectSPR(currentAddress, "KEY_OBJECT_ADDRESS", context);

                GeoPlace place = new GeoPlace();
                place.latitude = String.valueOf(latitude);
                place.longitude = String.valueOf(longitude);
                place.full_address_name = address;
                place.short_address_name = formatted_address;
                place.country_code = country_code;

                PlaceStorage.savePlace(context, place);

                emitter.onNext(place);

            } catch (Exception e) {
                // Any failure while building or saving reaches the listener as onAddressError
                // through notifyError.
                DebugLog.loge(e);
                emitter.onError(e);
            }
        } else {
            // A null parse result or an empty results list is also routed through notifyError,
            // which ignores the error's content.
            emitter.onError(new NullPointerException(""));
        }

        emitter.onComplete();
    }

    private void notifySuccess(GeoPlace place) throws Exception {
        if (listener != null)
            listener.onPlaceResolved(place);
    }

    /**
     * The error is dropped, so the listener always receives an empty message.
     */
    private void notifyError(Throwable error) throws Exception {
        if (listener != null)
            listener.onAddressError("");
    }

    /**
     * A failure from the network layer; a null message is passed on as an empty string.
     */
    @Override
    public void onFailure(RequestType requestType, int errorCode, String errorMsg) {
        if (listener != null)
            listener.onAddressError(errorMsg == null ? "" : errorMsg);
    }

    /**
     * Appends pieces in the order the components appear: a component typed
     * administrative_area_level_1 adds its long_name, and a country component adds ", " plus its
     * long_name. Ontario followed by Canada gives "Ontario, Canada"; a country alone gives ",
     * Canada", because trim removes only whitespace; no matching component gives "". The
     * geocoder's formatted_address is returned only when the loop throws, for example on a null
     * component list.
     */
    public static String formatAddress(AddressLocation address) {
        if (address == null)
            return "";
        try {
            StringBuilder result = new StringBuilder();

            ArrayList<Components> address_components = address.address_components;

            for (int i = 0; i < address_components.size(); i++) {

                if (address_components.get(i).types.contains("administrative_area_level_1")) {
                    result.append(address_components.get(i).long_name);
                }

                if (address_components.get(i).types.contains("country")) {
                    result.append(", ").append(address_components.get(i).long_name);
                }
            }

            return result.toString().trim();
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        return address.getFormatted_address();
    }

    /**
     * Returns the short_name of the first component typed country, or "" when address is null, no
     * component matches, or the loop throws.
     */
    public static String getCountryCode(AddressLocation address) {
        if (address == null)
            return "";
        try {
            ArrayList<Components> address_components = address.address_components;

            for (int i = 0; i < address_components.size(); i++) {
                if (address_components.get(i).types.contains("country"))
                    return address_components.get(i).short_name;
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        return "";
    }
}
