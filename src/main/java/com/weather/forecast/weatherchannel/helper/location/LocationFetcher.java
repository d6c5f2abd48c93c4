/*
 * Resolves the device's current address and reports it to an AddressCallback. With permission and
 * location services on, requestLocation starts a 10-second timeout and subscribes to high-accuracy
 * updates. The first fix is matched against a stored place or reverse-geocoded, with this object
 * acting as the resolver's LocationListener. Without permission or services, it reuses the last
 * fix or falls back to an IP lookup. Results reach the caller through deliverResult, which cancels
 * the timeout and clears the locating flag so that a new request can start.
 */
package com.weather.forecast.weatherchannel.helper.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;

import com.MPL.DriftRacerMPLTournament.R;
import com.google.android.gms.location.LocationRequest;
import com.patloew.rxlocation.RxLocation;
import com.utility.DataUtils;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.WidgetUtils.PlaceStorage;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;
import com.weather.forecast.weatherchannel.models.GeoPlace;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.Location.Geometry;
import com.weather.forecast.weatherchannel.models.LocationNetwork;
import com.weather.forecast.weatherchannel.request.AddressResolver;
import com.weather.forecast.weatherchannel.request.LocationDetector;
import com.weather.forecast.weatherchannel.request.RequestListener;
import com.weather.forecast.weatherchannel.request.RequestType;

import java.util.concurrent.TimeUnit;

/**
 * Fetches location and resolves address
 */
public class LocationFetcher implements LocationCallbacks.LocationListener {

    private final Context context;
    private AddressCallback listener;
    /**
     * Set only by the location-updates branch of requestLocation and cleared in deliverResult;
     * while it is true, further requests are ignored.
     */
    private volatile boolean locating = false;
    private io.reactivex.disposables.Disposable locationSubscription;
    private Handler handler;
    /**
     * A single Runnable instance, so removeCallbacks can cancel the exact task that was posted.
     */
    private Runnable timeoutTask = this::onTimeout;
    /**
     * Kept across requests, so a later request made without permission or location services can
     * still resolve from this fix.
     */
    private Location lastLocation;

    public LocationFetcher(Context context, AddressCallback listener) {
        this.context = context;
        this.listener = listener;
        // The timeout runs on the looper of the thread that constructs this object.
        handler = new Handler();
    }

    public boolean isLocating() {
        return locating;
    }

    public void requestLocation(final Context context) {
        // A request made while one is running returns without any callback to the caller.
        if (locating) {
            return;
        }
        DebugLog.logd("");

        if (RuntimePermissions.checkAccessLocationPermission(context)
                && WeatherFormatter.isLocationEnabled(context)) {
            // The 10-second handler timeout is shorter than RxLocation's 15-second default set
            // below, so onTimeout normally ends a stalled request first.
            startTimeout();

            locating = true;

            RxLocation rxLocation = new RxLocation(context);
            rxLocation.setDefaultTimeout(15, TimeUnit.SECONDS);
            LocationRequest request = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(5000L);

            // Disposes any earlier subscription before replacing it, so two update streams never
            // feed this object at once.
            if (locationSubscription != null) {
                locationSubscription.dispose();
                locationSubscription = null;
            }

            locationSubscription = rxLocation.location()
                    .updates(request)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())        // 在主线程设置结果
                    .subscribe(location -> onLocationReceived(context, location), this::onLocationError);

        } else if (lastLocation != null) {
            resolveAddressFromLastLocation();
        } else {
            fetchLocationByIp(context);
        }
    }

    /**
     * Only the first fix is used: after handling it, the update stream is disposed and the pending
     * timeout is cancelled.
     */
    private void onLocationReceived(Context context, Location location) throws Exception {
        if (location != null) {
            lastLocation = location;

            resolveAddressFromLastLocation();
        } else {
            fetchLocationByIp(context);
        }

        locationSubscription.dispose();
        handler.removeCallbacks(timeoutTask);
    }

    /**
     * A stream error is reported as "location not found", and locating is cleared.
     */
    private void onLocationError(Throwable error) throws Exception {
        locationSubscription.dispose();
        deliverResult(null, false);
    }

    /**
     * The IP path reports success through deliverResult, which clears locating and the timeout.
     */
    private void fetchLocationByIp(final Context context) {
        LocationDetector locationDetector = new LocationDetector(new RequestListener() {

            @Override
            public void onSuccess(RequestType requestType, String response, String message) {
                // A body no address is saved from (see saveAddressFromIp) is reported as a failure.
                Address address = saveAddressFromIp(context, response);
                // When listener is null, the failure branch runs, and deliverResult then calls
                // nothing; either way locating and the timeout are cleared.
                if (address != null && listener != null) {
                    deliverResult(address, true);
                } else {
                    deliverResult(null, false);
                }
            }

            @Override
            public void onFailure(RequestType requestType, int errorCode, String message) {
                deliverResult(null, false);
            }

        });

        locationDetector.detectLocation(context);
    }

    /**
     * Saves the IP lookup's response as the current address; an empty body, one without
     * country_code or one that does not parse saves nothing and gives null.
     */
    public static Address saveAddressFromIp(Context context, String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }

        // Bodies without country_code are rejected before any parsing is attempted.
        if (!response.contains("country_code")) {
            return null;
        }

        LocationNetwork data = DataUtils.parserObject(response, LocationNetwork.class);
        if (data == null) {
            return null;
        }
        // The stored current address is updated in place, keeping its other fields; otherwise a
        // new one is created and marked as the current address.
        Address address = ApplicationModules.getCurrentAddress(context);
        if (address == null) {
            address = new Address();
            address.isCurrentAddress = true;
        }
        try {
            address.setCountry_code(data.country_code);
            // Joins city and country with a bare comma, e.g. city Paris and country France give
            // "Paris,France".
            address.setFormatted_address(data.getCity() + "," + data.getCountry());
            address.setGeometry(new Geometry(new com.weather.forecast.weatherchannel.models.Location.Location(data.getLatitude(), data.getLongitude() )));
            // This flag is saved only if all three setters above complete without throwing.
            PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
        } catch (Exception e) {
            // A throw keeps whatever fields were set before it; the label falls back to the
            // generic current-location text only when no formatted address exists. The address is
            // then saved and returned anyway.
            if (address.getFormatted_address() == null || address.getFormatted_address().isEmpty()) {
                address.setFormatted_address(context.getString(R.string.txt_current_location));
            }
        }

        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
        return address;
    }

    private void resolveAddressFromLastLocation() {
        if (lastLocation != null) {
            // Try to find a stored place for the coordinates
            GeoPlace geoPlace = PlaceStorage.loadPlace(context, lastLocation.getLatitude(), lastLocation.getLongitude());
            if (geoPlace != null) {
                Geometry geometry = new Geometry(new com.weather.forecast.weatherchannel.models.Location.Location(lastLocation.getLatitude(), lastLocation.getLongitude()));
                Address address = ApplicationModules.getCurrentAddress(context);
                if (address == null) {
                    address = new Address();
                    address.isCurrentAddress = true;
                }
                address.setGeometry(geometry);
                if (!TextUtils.isEmpty(geoPlace.country_code)) {
                    address.setCountry_code(geoPlace.country_code);
                }

                // With location services off the short place name is used, otherwise the full
                // name; both branches save the address and report success.
                if (!WeatherFormatter.isLocationEnabled(context)) {
                    address.setFormatted_address(geoPlace.short_address_name);
                    PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
                    deliverResult(address, true);
                }
                else {
                    address.setFormatted_address(geoPlace.full_address_name);
                    PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
                    deliverResult(address, true);
                }
                return;
            }

            // Resolve the address name by reverse geocoding
            reverseGeocode(lastLocation.getLatitude(), lastLocation.getLongitude());
        }
    }

    @Override
    public void onPlaceResolved(GeoPlace place) {
        // The place argument is not used; this delivers whatever ApplicationModules currently
        // holds as the current address, which may be null.
        Address address = ApplicationModules.getCurrentAddress(context);
        deliverResult(address, true);
    }

    @Override
    public void onAddressError(String errorMessage) {
        deliverResult(null, false);
    }

    /**
     * AddressResolver reports back to this object through onPlaceResolved or onAddressError.
     */
    private void reverseGeocode(double latitude, double longitude) {
        DebugLog.loge("getAddressFromLatLng");
        new AddressResolver(context, this).requestAddress(context, latitude, longitude);
    }

    /**
     * When done is true the address is passed on, even if it is null; when false, a localised
     * "location not found" message is passed instead. Exceptions thrown by the listener are logged
     * and not propagated.
     */
    private void deliverResult(Address data, boolean done) {
        try {
            handler.removeCallbacks(timeoutTask);
            locating = false;
            if (listener != null) {
                if (done) {
                    listener.onAddressResolved(data);
                } else {
                    listener.onAddressError(context.getString(R.string.lbl_location_not_found));
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private void startTimeout() {
        if (handler == null) {
            handler = new Handler();
        }

        DebugLog.logd("Start timeout");
        // Removing before posting keeps at most one pending timeout when startTimeout is called
        // again.
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, 10000L);
    }

    private void onTimeout() {
        DebugLog.logd("End timeout");

        DebugLog.logd("Disposable: " + locationSubscription.isDisposed());

        // After a result has been delivered, locating is false, so a late timeout does nothing;
        // with no subscription it returns without reporting.
        if (locating) {
            if (locationSubscription != null) {
                locationSubscription.dispose();
            } else {
                return;
            }

            deliverResult(null, false);
        }
    }

}
