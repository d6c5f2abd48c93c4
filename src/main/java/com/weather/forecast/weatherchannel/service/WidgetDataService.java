/*
 * Refreshes the weather for one widget address as queued background work. onHandleWork reads
 * ADDRESS_ID when the refresh key is present and passes the looked-up address to refreshAddress.
 * It then keeps the job alive while refreshing is true, for up to two minutes. A current-location
 * address is re-resolved first, then fetchWeather reuses fresh cached data or sends a throttled
 * request. onSuccess parses and saves the response on an io thread before notifying
 * WidgetUpdateHelper. finishRefresh clears the flag, updates the widgets and stops the service.
 */
package com.weather.forecast.weatherchannel.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.JobIntentService;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.weatherchannel.request.RequestListener;
import com.weather.forecast.weatherchannel.request.RequestType;
import com.weather.forecast.weatherchannel.request.WeatherRequester;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.helper.location.AddressCallback;
import com.weather.forecast.weatherchannel.helper.location.LocationFetcher;
import com.weather.forecast.weatherchannel.WidgetUtils.ApiKeyProvider;
import com.utility.RuntimePermissions;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;
import com.weather.forecast.weatherchannel.widgets.WidgetUpdateHelper;

public class WidgetDataService extends JobIntentService implements RequestListener {
    private Context appContext;
    private WeatherRequester weatherRequester;
    /**
     * Used when reporting success or failure to WidgetUpdateHelper, and replaced when a current
     * location resolves to a new address.
     */
    private String addressId = "";
    private Address currentAddress;
    private Handler handler = new Handler();
    /**
     * Volatile because onHandleWork polls it on the job's worker thread while callbacks posted to
     * the handler clear it.
     */
    private volatile boolean refreshing = false;
    private long refreshStartTime = 0;

    public static void startService(Context context, Intent intent) {
        // JobIntentService needs the same job ID, 1104, for every enqueue of this class.
        enqueueWork(context, WidgetDataService.class, 1104, intent);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ApiKeyProvider.wrapContext(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = ApiKeyProvider.wrapContext(this);
        weatherRequester = new WeatherRequester(this);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        appContext = ApiKeyProvider.wrapContext(this);
        // Intents without extras do nothing and end at once.
        if (intent.getExtras() != null) {
            try {
                refreshStartTime = System.currentTimeMillis();
                Bundle bundle = intent.getExtras();
                // Only the presence of the refresh key matters; its value is never read.
                String ACTION = bundle.containsKey("com.weather.forecast.weatherchannel.WIDGET_REFRESH") ? "com.weather.forecast.weatherchannel.WIDGET_REFRESH" : "";
                if (!ACTION.isEmpty()) {
                    addressId = bundle.getString("ADDRESS_ID");
                    currentAddress = ApplicationModules.getAddressByName(appContext, addressId);
                    // refreshAddress handles a null address itself by finishing after 1.5 s.
                    if (addressId != null) {
                        refreshAddress(currentAddress);
                    }
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            // Keep the work alive until the refresh finishes or two minutes pass
            while (refreshing) {
                // 120000 ms is two minutes. A refresh still pending two minutes after it started
                // is ended by finishRefresh, which clears the flag and lets the loop exit. If no
                // refresh began, the loop is skipped.
                if ((System.currentTimeMillis() - refreshStartTime) >= 120000L) {
                    DebugLog.loge("TIME_OUT");
                    finishRefresh();
                }
            }
        }
    }

    /**
     * Clearing refreshing first lets onHandleWork return. The widgets are then told that this
     * address finished and are redrawn.
     */
    private void finishRefresh() {
        try {
            DebugLog.loge("Address: " + ApplicationModules.getAddressId(currentAddress));
            refreshing = false;
            WidgetUpdateHelper.notifyRefreshFinished(ApplicationModules.getAddressId(currentAddress));
            WeatherFormatter.updateWidgets(appContext);
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshAddress(Address address) {
        // Set before the early exits so that onHandleWork waits for their delayed finishRefresh.
        refreshing = true;
        // When offline or with no address, the service finishes after 1.5 s without reporting a
        // failure.
        if (!UtilsLib.isNetworkConnect(appContext) || address == null) {
            handler.postDelayed(() -> finishRefresh(), 1500);
            return;
        }
        DebugLog.loge("WIDGET_REFRESH MANUAL: " + address.getFormatted_address());
        if (!WeatherFormatter.isLocationEnabled(appContext)) {
            finishRefresh();
            return;
        }
        // Current-location addresses go through location lookup on the handler; other addresses
        // are fetched directly.
        if (address.isCurrentAddress) {
            handler.post(() -> refreshCurrentLocation());
        } else {
            fetchWeather(address);
        }
    }

    private void fetchWeather(Address address) {
        if (address != null) {
            double latitude = address.getGeometry().getLocation().getLat();
            double longitude = address.getGeometry().getLocation().getLng();
            WeatherEntity weatherEntity = ApplicationModules.getInstants().getWeatherData(appContext, ApplicationModules.getAddressId(address));
            // A zero latitude or longitude skips both branches, so nothing posts finishRefresh
            // here and only the two-minute timeout ends the wait.
            if (latitude != 0 && longitude != 0) {
                // Cached data under 30 minutes old is reused. For example, data 20 minutes old
                // finishes after 3 s with no request.
                if (weatherEntity != null && System.currentTimeMillis() - weatherEntity.getUpdatedTime() < 1800000L) {
                    handler.postDelayed(() -> finishRefresh(), 3000);
                } else {
                    weatherRequester.setRequestTag(address.getFormatted_address());
                    handler.post(() -> requestWeatherData(latitude, longitude));
                }
            }
        } else {
            showErrorAndFinish();
        }
    }

    private void requestWeatherData(double latitude, double longitude) {
        weatherRequester.getWeatherDataThrottled(ApiKeyProvider.wrapContext(this), latitude, longitude, 0L);
    }

    private void refreshCurrentLocation() {
        // Without location permission or a network connection, the weather for the stored address
        // is fetched instead.
        if (!RuntimePermissions.checkAccessLocationPermission(appContext) || !UtilsLib.isNetworkConnect(appContext)) {
            fetchWeather(currentAddress);
            return;
        }
        LocationFetcher locationFetcher = new LocationFetcher(getApplicationContext(), new AddressCallback() {
            @Override
            public void onAddressResolved(Address address) {
                // A resolved address replaces both currentAddress and addressId, so the weather is
                // saved and reported under the new ID. A null result or an error keeps the stored
                // address.
                if (address != null) {
                    WidgetDataService.this.currentAddress = address;
                    addressId = ApplicationModules.getAddressId(address);
                }
                fetchWeather(currentAddress);
            }

            @Override
            public void onAddressError(String errorMsg) {
                fetchWeather(currentAddress);
            }
        });

        locationFetcher.requestLocation(getApplicationContext());
    }

    @SuppressLint("CheckResult")
    private void fetchWeatherAsync(String response) {
        // Parsing and saving run on an io thread; the outcome is handled on the main thread.
        Observable.create(e -> loadWeatherInBackground(response, e))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(result -> onWeatherSaved(result), throwable -> onWeatherSaveError(throwable));
    }

    /**
     * Emits true after a successful parse and save, and false when parsing yields null. An
     * exception is sent as onError, and the later onComplete is ignored once the stream has
     * terminated.
     */
    private void loadWeatherInBackground(String response, ObservableEmitter e) throws Exception {
        try {
            WeatherEntity weatherEntity = WeatherFormatter.parseWeather(response);
            if (weatherEntity != null) {
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                ApplicationModules.getInstants().saveWeatherData(appContext, ApplicationModules.getAddressId(currentAddress), weatherEntity);
                e.onNext(true);
            } else {
                e.onNext(false);
            }
        } catch (Exception exception) {
            DebugLog.loge(exception);
            e.onError(exception);
        }
        e.onComplete();
    }

    /**
     * Reports success or failure for the current addressId, then finishes the refresh 1 s later.
     */
    private void onWeatherSaved(Object result) throws Exception {
        if ((boolean) result) {
            WidgetUpdateHelper.notifyRefreshSucceeded(addressId);
        } else {
            WidgetUpdateHelper.notifyRefreshFailed(addressId);
        }
        handler.postDelayed(() -> finishRefresh(), 1000);
    }

    private void onWeatherSaveError(Throwable throwable) throws Exception {
        WidgetUpdateHelper.notifyRefreshFailed(addressId);
        handler.postDelayed(() -> finishRefresh(), 1000);
    }

    private void showErrorAndFinish() {
        WidgetUpdateHelper.notifyRefreshFailed(addressId);
        handler.postDelayed(() -> finishRefresh(), 1000);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onSuccess(RequestType requestTag, String response, String message) {
        DebugLog.loge("\nGet weather data success\n" + message);
        // Ignores responses that arrive after finishRefresh has already cleared the flag, for
        // example after the timeout.
        if (!refreshing)
            return;
        if (requestTag.equals(RequestType.WEATHER_REQUEST)) {
            fetchWeatherAsync(response);
        }
    }

    @Override
    public void onFailure(RequestType requestTag, int responseCode, String message) {
        DebugLog.loge("\nTAG: " + requestTag + "\naddress_id: " + addressId);
        // Any failure is reported as a failed refresh, and the service finishes 1 s later.
        showErrorAndFinish();
    }

    @Override
    public void onDestroy() {
        DebugLog.loge("");
        super.onDestroy();
    }
}
