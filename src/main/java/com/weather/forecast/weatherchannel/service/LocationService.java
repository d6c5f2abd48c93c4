/*
 * Tracks the device position and turns it into a saved current address. Each start, a GPS provider
 * change, or a 180-second tick while the screen is on reconnects a Google Play services client.
 * Once connected, that client asks for one high-accuracy fix. Each fix is kept in lastLocation and
 * handed to FetchAddressIntentService, whose answer comes back through AddressResultReceiver. An
 * error or empty answer falls back to a geocode HTTP request, parsed off the main thread. Both
 * paths save an Address under "KEY_OBJECT_ADDRESS", send the location broadcast and notify widgets
 * and EventBus subscribers, while failures send the same broadcast with DETECT_LOCATION set to
 * false.
 */
package com.weather.forecast.weatherchannel.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import com.MPL.DriftRacerMPLTournament.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.weatherchannel.request.AddressResolver;
import com.weather.forecast.weatherchannel.request.NetworkRequester;
import com.weather.forecast.weatherchannel.request.RequestListener;
import com.weather.forecast.weatherchannel.request.RequestType;
import com.weather.forecast.weatherchannel.request.UrlBuilder;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.WidgetUtils.ApiKeyProvider;
import com.weather.forecast.weatherchannel.WidgetUtils.PlaceStorage;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;
import com.weather.forecast.weatherchannel.models.CurrentLocation.CurrentLocation;
import com.weather.forecast.weatherchannel.models.Event;
import com.weather.forecast.weatherchannel.models.GeoPlace;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.Location.Geometry;
import com.weather.forecast.weatherchannel.widgets.WidgetSettings;

import org.greenrobot.eventbus.EventBus;

public class LocationService extends Service implements Response.ErrorListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, RequestListener {

    private Context context;

    private GoogleApiClient googleApiClient;
    /**
     * Most recent fix, set only in onLocationChanged and read by both address paths to build the
     * saved geometry; it is null until the first fix arrives, which is why resumeAddressLookup and
     * the receiver check it first.
     */
    protected Location lastLocation;
    private AddressResultReceiver addressReceiver;
    /**
     * Set true whenever an address lookup is requested and cleared only when AddressResultReceiver
     * gets a result; while it stays true, every onConnected requests the address again, so a
     * lookup left pending across a reconnect is retried.
     */
    protected boolean fetchingAddress = false;

    /**
     * Created with no explicit looper, so it posts to the looper of the thread that constructs the
     * service; onDestroy removes the interval callback from it.
     */
    private Handler handler = new Handler();
    /**
     * Kept in a field so removeCallbacks can cancel exactly the instance that postDelayed
     * scheduled.
     */
    private Runnable intervalRunnable = this::onIntervalElapsed;

    /**
     * Registered once in onCreate and unregistered in onDestroy, so repeated onStartCommand calls
     * never register it twice.
     */
    BroadcastReceiver providerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Check Current State of GPS Location Provider
            if (isGpsEnabled()) {
                // GPS turned on: reconnecting forces a new onConnected and therefore a fresh
                // one-shot fix.
                restartLocationUpdates();
            } else {
                // GPS off or unreadable: no new fix is requested, but the last known location, if
                // any, is resolved to an address again.
                resumeAddressLookup();
            }
        }
    };

    public LocationService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // The receiver's Handler is created here, so onReceiveResult runs on this thread and can
        // touch lastLocation and fetchingAddress without crossing threads.
        addressReceiver = new AddressResultReceiver(new Handler());
        buildGoogleApiClient();
        registerReceiver(providerReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    /**
     * Builds the client only when Play services report SUCCESS; for any other result
     * googleApiClient stays null, no fixes arrive and no failure broadcast is sent.
     */
    protected synchronized void buildGoogleApiClient() {
        try {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                googleApiClient = new GoogleApiClient.Builder(context)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
            }
        } catch (Exception e) {
            // If the availability check throws, listeners still get the location broadcast, marked
            // as failed, so a waiting screen does not hang. googleApiClient stays null in that case
            // and restartLocationUpdates will try to build it again.
            Intent detectIntent = new Intent("com.weather.forecast.weatherchannelBROADCAST_LOCATION_SERVICE_ACTION");
            detectIntent.putExtra("DETECT_LOCATION", false);
            sendBroadcast(detectIntent);
        }
    }

    /**
     * Disconnecting before connecting guarantees a fresh onConnected callback even if the client
     * was already connected, which both reschedules the interval and issues a new location
     * request.
     */
    private void restartLocationUpdates() {
        stopLocationUpdates();
        if (googleApiClient == null)
            buildGoogleApiClient();
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    private void stopLocationUpdates() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // NotificationChannel and its manager methods exist only from API 26, so the foreground
        // notification is built only on O and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        }
        restartLocationUpdates();
        // START_STICKY lets the system recreate the service after it is killed; the intent is
        // unused here, so a null intent on restart is harmless.
        return START_STICKY;
    }

    private void startForegroundNotification() {
        String CHANNEL_ID = "weather_detect_current_location";
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setOngoing(true)
                .setContentTitle(getString(com.utility.R.string.app_name))
                .setContentText(getString(R.string.txt_current_location))
                .setSmallIcon(R.drawable.ic_loacation)
                .setSound(null)
                .setCategory(Notification.CATEGORY_SERVICE);

        String channelName = "Weather Detect Current Location Service";
        NotificationChannel chan = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        chan.setSound(null, null);
        chan.enableLights(false);
        chan.enableVibration(false);
        chan.setShowBadge(false);

        final NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);
        // The notification id passed to startForeground must be nonzero; 11 identifies this
        // ongoing notification.
        startForeground(11, notification.build());
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered and the client disconnected before the pending interval is
        // removed, so no late callback reconnects a destroyed service.
        unregisterReceiver(providerReceiver);
        stopLocationUpdates();
        if (handler != null)
            handler.removeCallbacks(intervalRunnable);
        super.onDestroy();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Guards against callbacks arriving before onCreate has set the context.
        if (context == null) return;
        try {
            if (hasLocationPermission(context)) {
                // Rescheduled on every connect, replacing any earlier pending run, so at most one
                // interval tick is ever waiting.
                scheduleIntervalUpdate();
                LocationRequest rq = LocationRequest.create();
                rq.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                rq.setInterval(180000L);
                rq.setFastestInterval(30000L);
                // Only one fix is delivered per connection; repeated updates come from the
                // interval tick reconnecting, for example roughly one fix every 180 s while the
                // screen stays on.
                rq.setNumUpdates(1);

                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, rq, this);
            } else {
                DebugLog.loge("Location permission not granted");
            }
            // Runs even without permission, so an address lookup left pending is retried from
            // lastLocation after each reconnect.
            if (fetchingAddress) {
                requestAddress();
            }
        } catch (Exception ignored) {
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasLocationPermission(Context context) {
        int accessFinePermission = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int accessCoarsePermission = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Both fine and coarse permissions must be granted.
        return (accessFinePermission == PackageManager.PERMISSION_GRANTED && accessCoarsePermission == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects immediately; the following onConnected requests a new fix.
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Any connection failure is reported to listeners with DETECT_LOCATION false so a waiting
        // screen can stop.
        stopLocationUpdates();
        Intent detectIntent = new Intent("com.weather.forecast.weatherchannelBROADCAST_LOCATION_SERVICE_ACTION");
        detectIntent.putExtra("DETECT_LOCATION", false);
        sendBroadcast(detectIntent);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location == null) return;
        String msg = "\n----\nlatitude: " + location.getLatitude() + "\nlongitude: " + location.getLongitude() + "\n----";
        DebugLog.logd(msg);
        // Stored before requestAddress because startFetchAddressService sends lastLocation as the
        // location extra.
        lastLocation = location;
        requestAddress();
    }

    private void scheduleIntervalUpdate() {
        if (handler == null) {
            handler = new Handler();
        }
        // Removing first keeps a single pending tick even when this is called repeatedly.
        handler.removeCallbacks(intervalRunnable);
        handler.postDelayed(intervalRunnable, 180000L);
    }

    private void onIntervalElapsed() {
        // With the screen off, the tick only reschedules itself and checks again after another 180
        // s, without reconnecting or requesting a fix.
        if (WeatherFormatter.isScreenOn(this)) {
            DebugLog.loge("Screen is ON -> update location");
            restartLocationUpdates();
        } else {
            DebugLog.loge("Screen is OFF -> do nothing -> start interval delay");
            scheduleIntervalUpdate();
        }
    }


    private void resumeAddressLookup() {
        if (lastLocation != null) {
            requestAddress();
        }
    }

    public boolean isGpsEnabled() {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Any exception, such as a missing location service, counts as GPS disabled, which
            // sends providerReceiver to the address-lookup branch.
            return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            return false;
        }
    }

    private void requestAddressFromCoordinates(double latitude, double longitude) {
        try {
            // Offline, no request is made and no failure broadcast is sent.
            if (UtilsLib.isNetworkConnect(this)) {
                DebugLog.loge("");
                NetworkRequester requester = new NetworkRequester();
                String url = UrlBuilder.buildGeocodeLatLngUrl(ApiKeyProvider.wrapContext(this), latitude, longitude);
                // Results return through onSuccess or onFailure tagged ADDRESS_DETAILS, and Volley
                // errors through onErrorResponse.
                requester.fetchWithListener(url, "GET_ADDRESS_FROM_LAT_LNG", true, this, RequestType.ADDRESS_DETAILS);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DebugLog.loge(error.getMessage());
        broadcastDetectFailed();
    }

    @SuppressLint("CheckResult")
    @Override
    public void onSuccess(RequestType requestType, String response, String sourceClass) {
        if (requestType == RequestType.ADDRESS_DETAILS) {
            // An empty body returns without any broadcast.
            if (response == null || response.isEmpty()) {
                return;
            }

            // Parsing and saving run on the io scheduler; an error emitted there reaches
            // handleAddressError on the main thread, which broadcasts the failure.
            Observable.create(emitter -> handleAddressResponse(response, emitter))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(LocationService::acceptResult, throwable -> handleAddressError(throwable));
        }
    }

    private void handleAddressResponse(String response, ObservableEmitter<Object> emitter) throws Exception {
        CurrentLocation currentLocation = parseCurrentLocation(response);
        // A body that does not parse or has no results is turned into an error, so listeners
        // receive the failure broadcast.
        if (currentLocation == null || currentLocation.getResults().isEmpty()) {
            emitter.onError(new NullPointerException(""));
        } else {
            try {
                // Only the first geocode result is used for the full name, the short name and the
                // country code.
                String addressName = currentLocation.getResults().get(0).getFormatted_address();
                String addressShort = AddressResolver.formatAddress(currentLocation.getResults().get(0));
                String countryCode = AddressResolver.getCountryCode(currentLocation.getResults().get(0));

                // Unless the full-address setting is on, the saved name is the short form, for
                // example just the locality instead of the whole formatted address.
                if (!WeatherFormatter.isFullAddressEnabled(context)) {
                    addressName = addressShort;
                }
                Address address = new Address();
                // The coordinates come from lastLocation, not from the geocode response.
                Geometry geometry = new Geometry(new com.weather.forecast.weatherchannel.models.Location.Location(
                        lastLocation.getLatitude(), lastLocation.getLongitude()));
                address.setFormatted_address(addressName);
                if (!TextUtils.isEmpty(countryCode)) {
                    address.setCountry_code(countryCode);
                }
                address.setGeometry(geometry);
                address.isCurrentAddress = true;
                PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
                notifyAddressChanged();
                Intent detectIntent = new Intent("com.weather.forecast.weatherchannelBROADCAST_LOCATION_SERVICE_ACTION");
                // Success is signalled by the broadcast without the DETECT_LOCATION extra; every
                // failure path adds it as false.
                sendBroadcast(detectIntent);

                GeoPlace geoPlace = new GeoPlace();
                geoPlace.latitude = String.valueOf(lastLocation.getLatitude());
                geoPlace.longitude = String.valueOf(lastLocation.getLongitude());
                geoPlace.full_address_name = addressName;
                geoPlace.short_address_name = addressShort;
                geoPlace.country_code = countryCode;
                // The same address is also stored as a place with string coordinates and both name
                // forms.
                PlaceStorage.savePlace(this, geoPlace);

                emitter.onNext(true);
            } catch (Exception e) {
                DebugLog.loge(e);
                emitter.onError(e);
            }
        }
        // Called after either onNext or onError; once onError has run, the RxJava emitter ignores
        // this later onComplete.
        emitter.onComplete();
    }

    /**
     * Empty by design of this chain: all success work already happens inside
     * handleAddressResponse.
     */
    private static void acceptResult(Object result) throws Exception {
    }

    private void handleAddressError(Throwable throwable) throws Exception {
        broadcastDetectFailed();
    }

    @Override
    public void onFailure(RequestType requestType, int errorType, String sourceClass) {
        if (requestType == RequestType.ADDRESS_DETAILS) {
            broadcastDetectFailed();
        }
    }

    private void broadcastDetectFailed() {
        Intent detectIntent = new Intent("com.weather.forecast.weatherchannelBROADCAST_LOCATION_SERVICE_ACTION");
        detectIntent.putExtra("DETECT_LOCATION", false);
        sendBroadcast(detectIntent);
    }

    /**
     * Parses in two steps; any malformed JSON is caught and becomes null, which
     * handleAddressResponse treats as a failure.
     */
    private CurrentLocation parseCurrentLocation(String response) {
        try {
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
            return gson.fromJson(jsonObject, new TypeToken<CurrentLocation>() {
            }.getType());
        } catch (Exception e) {
        }
        return null;
    }

    public void requestAddress() {
        // Set before the start so that a reconnect during the lookup requests the address again.
        fetchingAddress = true;
        startFetchAddressService();
    }

    protected void startFetchAddressService() {
        try {
            // If the intent service is already running, no work is enqueued and fetchingAddress
            // stays true until a result comes back.
            if (!UtilsLib.isServiceRunning(this, FetchAddressIntentService.class)) {
                Intent intent = new Intent(this, FetchAddressIntentService.class);
                intent.putExtra("com.weather.forecast.weatherchannel.RECEIVER", addressReceiver);
                intent.putExtra("com.weather.forecast.weatherchannel.LOCATION_DATA_EXTRA", lastLocation);
                FetchAddressIntentService.enqueueWork(this, intent);
            }
        } catch (Exception e) {
            // When enqueueing throws, the HTTP geocode path is used instead.
            requestAddressFromCoordinates(lastLocation.getLatitude(), lastLocation.getLongitude());
        }
    }

    public void notifyAddressChanged() {
        DebugLog.loge("");
        // Widgets refresh only if they are set to show the current location name.
        if (WidgetSettings.isShowCurrentLocationName(context)) {
            WeatherFormatter.updateWidgets(context);
        }
        // The ongoing notification service is restarted only below O.
        if (WeatherFormatter.isOngoingNotificationEnabled(this) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            OngoingNotificationService.startService(context);
        // All EventBus subscribers learn that the saved address changed.
        EventBus.getDefault().post(Event.CURRENT_ADDRESS_CHANGED);
    }

    class AddressResultReceiver extends ResultReceiver {
        AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Cleared for every result code, so onConnected stops retrying once any answer has
            // arrived.
            fetchingAddress = false;
            String addressOutput = resultData.getString("com.weather.forecast.weatherchannel.RESULT_DATA_KEY");
            // The country code defaults to an empty string, which skips setCountry_code below.
            String addressCountryCode = resultData.getString("com.weather.forecast.weatherchannel.RESULT_DATA_COUNTRY_CODE_KEY", "");

            // A result that arrives without a known location is dropped.
            if (lastLocation != null) {
                // Result code 0 with a non-empty address is saved directly; an empty address or
                // any other code falls back to the HTTP geocode request for the same coordinates.
                if (resultCode == 0) {
                    if (addressOutput != null && !addressOutput.isEmpty()) {
                        Address address = new Address();
                        address.setFormatted_address(addressOutput);
                        if (!TextUtils.isEmpty(addressCountryCode)) {
                            address.setCountry_code(addressCountryCode);
                        }

                        address.isCurrentAddress = true;
                        address.setGeometry(new Geometry(new com.weather.forecast.weatherchannel.models.Location.Location(
                                lastLocation.getLatitude(), lastLocation.getLongitude())));
                        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
                        Intent detectIntent = new Intent("com.weather.forecast.weatherchannelBROADCAST_LOCATION_SERVICE_ACTION");
                        sendBroadcast(detectIntent);

                        notifyAddressChanged();
                    } else {
                        requestAddressFromCoordinates(lastLocation.getLatitude(), lastLocation.getLongitude());
                    }
                } else {
                    DebugLog.loge("ERROR: " + addressOutput);
                    requestAddressFromCoordinates(lastLocation.getLatitude(), lastLocation.getLongitude());
                }
            }
        }
    }
}
