/*
 * Shows a full-screen weather panel over other apps while the lock-screen preference is on, drawn
 * straight into WindowManager rather than through an Activity. onCreate checks the preference and
 * overlay permission, attaches a zero-size view and the inflated root view as overlays, then loads
 * the first saved address and its cached weather on an io thread and hands the result to the main
 * thread. When cached data is missing it either detects the location or requests weather, and the
 * RequestListener callbacks parse, cache and show the response through LockScreenPagerAdapter.
 * Swipes, lock-screen buttons, or a call or ringtone audio mode end the service through stopSelf
 * and onDestroy, which removes both overlay views.
 */
package com.weather.forecast.weatherchannel.service;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.MPL.DriftRacerMPLTournament.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daimajia.swipe.SwipeLayout;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.UtilsLib;
import com.utility.SharedPreference;
import com.weather.forecast.weatherchannel.BaseApplication;
import com.weather.forecast.weatherchannel.MainActivity;
import com.weather.forecast.weatherchannel.WidgetUtils.ApiKeyProvider;
import com.weather.forecast.weatherchannel.WidgetUtils.BackgroundResolver;
import com.weather.forecast.weatherchannel.WidgetUtils.NotificationChecker;
import com.weather.forecast.weatherchannel.WidgetUtils.ShareHelper;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.lockscreen.LockScreenPagerAdapter;
import com.weather.forecast.weatherchannel.models.Event;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;
import com.weather.forecast.weatherchannel.helper.location.LocationFetcher;
import com.weather.forecast.weatherchannel.request.LocationDetector;
import com.weather.forecast.weatherchannel.request.RequestListener;
import com.weather.forecast.weatherchannel.request.RequestType;
import com.weather.forecast.weatherchannel.request.WeatherRequester;
import com.weather.forecast.weatherchannel.weather.listeners.ScreenController;
import com.weather.forecast.weatherchannel.weather.listeners.WeatherActionHandler;
import com.weather.forecast.weatherchannel.weather.indicator.CirclePageIndicatorLockScreen;
import com.weather.forecast.weatherchannel.weather.kenburnsview.KenBurnsView;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LockScreenService extends Service implements Response.ErrorListener, LockScreenPagerAdapter.ScreenCallback,
        RequestListener, WeatherActionHandler, ScreenController {

    /**
     * SharedPreference key recording whether the overlay-permission settings screen was already
     * opened; checkPermissions stores 1 under it on the first request.
     */
    private final String overlayFlagKey;
    /**
     * Starts as an empty Address so reads before loadAddress finishes see no null; later replaced
     * by loadAddress, CURRENT_ADDRESS_CHANGED events and IP location results.
     */
    private Address address = new Address();
    private WindowManager windowManager;
    /**
     * touchBlocker is added to WindowManager before rootView, and onDestroy removes both together.
     */
    private View rootView, touchBlocker;
    private LockScreenPagerAdapter pagerAdapter;
    private NotificationChecker notificationChecker;
    /**
     * ApiKeyProvider-wrapped context used for preferences, database reads and system services.
     */
    private Context context;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener afChangeListener;

    private ViewPager viewPager;
    private KenBurnsView backgroundView;
    private CirclePageIndicatorLockScreen pageIndicator;
    private ImageView darkBackground;
    private LinearLayout loadingLayout;
    private SwipeLayout swipeLayout;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Last weather loaded from cache or network; while it is null, any load or request failure
     * stops the service because nothing could be shown.
     */
    private WeatherEntity weatherEntity;


    public LockScreenService() {
        overlayFlagKey = "FLAG_GRANT_OVERLAY_PERMISSION";
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Every resource and system-service lookup made through this service goes through the
        // wrapped base context.
        super.attachBaseContext(ApiKeyProvider.wrapContext(base));
    }

    @SuppressLint({"InflateParams", "InlinedApi", "CheckResult"})
    @Override
    public void onCreate() {
        super.onCreate();
        context = ApiKeyProvider.wrapContext(this);
        // With the lock screen disabled the service stops at once; the return keeps the rest of
        // setup from running.
        if (!PreferenceHelper.isLockScreenEnable(context)) {
            stopSelf();
            return;
        }
        audioManager = (AudioManager) context.getSystemService(AUDIO_SERVICE);
        notificationChecker = new NotificationChecker(context);

        // Created here because checkPermissions may call addOverlayViews, which attaches this
        // view.
        touchBlocker = new View(this);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        assert inflater != null;

        // Inflated without a parent because it is handed straight to WindowManager rather than
        // placed in a view hierarchy.
        rootView = inflater.inflate(R.layout.view_lock_screen, null);
        // checkPermissions also attaches the overlay views when permission is present, so
        // setupViews and the load below work on views already on screen.
        if (checkPermissions()) {
            setupViews();
            requestAudioFocus();
            // loadAddress reads the database on the io scheduler; true means cached weather is
            // ready, false means weather must be fetched first, and an error stops the service.
            Observable.create(emitter -> loadAddress(emitter))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(value -> onAddressLoaded(value),
                            error -> onAddressError(error));
        } else {
            stopSelf();
        }
    }

    /**
     * Only the first saved address is used. A null or empty list or a null first entry emits an
     * error; a current-location entry without geometry, or an address with no cached weather,
     * emits false; otherwise the cached entity gets its formatted address and true is emitted. The
     * address and weatherEntity fields are written on the io thread and read by onAddressLoaded
     * after the switch to the main thread.
     */
    private void loadAddress(ObservableEmitter emitter) throws Exception {
        try {
            List<Address> addressList = ApplicationModules.getAddressList(context);
            if (addressList != null && !addressList.isEmpty()) {
                address = addressList.get(0);
                if (address == null) {
                    emitter.onError(new NullPointerException(getString(R.string.lbl_location_not_found)));
                    return;
                }
                // A current-location entry with no geometry has no coordinates to request weather
                // for, so false lets onAddressLoaded start location detection.
                if (address.isCurrentAddress && address.getGeometry() == null) {
                    emitter.onNext(false);
                    return;
                }
                weatherEntity = ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(address));
                if (weatherEntity == null) {
                    emitter.onNext(false);
                    return;
                }
                weatherEntity.setAddressFormatted(address.getFormatted_address());
                emitter.onNext(true);
            } else
                emitter.onError(new NullPointerException(getString(R.string.lbl_location_not_found)));
        } catch (Exception e) {
            DebugLog.loge(e);
            emitter.onError(e);
        } finally {
            // Runs on every path; RxJava's create emitter ignores onComplete once onError has been
            // sent.
            emitter.onComplete();
        }
    }

    /**
     * true shows the cached entity; false either starts location detection for a current-location
     * entry without coordinates or requests weather with a null entity, which skips the freshness
     * check.
     */
    private void onAddressLoaded(Object value) throws Exception {
        DebugLog.loge("");
        if ((boolean) value) {
            showWeather(weatherEntity);
        } else if (address.isCurrentAddress && address.getGeometry() == null)
            new LocationDetector(this).detectLocation(context);
        else
            fetchWeatherIfStale(null);
    }

    /**
     * Without an address there is no weather to show, so the service ends.
     */
    private void onAddressError(Throwable error) throws Exception {
        DebugLog.loge(error.getMessage());
        stopSelf();
    }

    /**
     * true once the flag holds 1 or more, meaning the settings screen was opened before.
     */
    private boolean wasOverlayPermissionRequested() {
        return SharedPreference.getInt(context, overlayFlagKey, 0) >= 1;
    }

    /**
     * Below Android M overlay permission comes with installation, so views are attached directly.
     * On M and above without permission, the first call opens the system settings screen and
     * stores the flag; a later call, with the flag set and permission still missing, turns the
     * lock-screen preference off, stops CheckScreenStateService and sends the unlock broadcast.
     * Returns true only on the paths that call addOverlayViews.
     */
    public boolean checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!RuntimePermissions.checkOverlayPermission(this)) {
                if (wasOverlayPermissionRequested()) {
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
                    if (UtilsLib.isServiceRunning(context, CheckScreenStateService.class))
                        context.stopService(new Intent(context, CheckScreenStateService.class));
                    sendBroadcast(new Intent("com.weather.forecast.weatherchannel.weather.unlock"));
                    return false;
                } else {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    // NEW_TASK is needed because the activity is started from a Service context,
                    // not from an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    SharedPreference.setInt(context, overlayFlagKey, 1);
                    return false;
                }
            } else {
                addOverlayViews();
                return true;
            }
        } else {
            addOverlayViews();
            return true;
        }
    }

    /**
     * touchBlocker is 0 by 0, not focusable and not touch-modal, so it takes no input; rootView
     * fills the screen with flags 0, so it takes focus and touches. On Android O and above both
     * use TYPE_APPLICATION_OVERLAY, since older system window types are refused for apps there.
     * Any exception from addView is printed and swallowed, so the caller still proceeds.
     */
    public void addOverlayViews() {
        if (RuntimePermissions.checkOverlayPermission(this)) {
            DebugLog.loge("");
            try {
                int overlayType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
                // Local variable shadowing the field; both come from the same WINDOW_SERVICE
                // lookup.
                WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                WindowManager.LayoutParams tbLp = new WindowManager.LayoutParams(0, 0, overlayType,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
                assert windowManager != null;
                windowManager.addView(touchBlocker, tbLp);
                int overlayType1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT, overlayType1, 0, PixelFormat.TRANSLUCENT);
                windowManager.addView(rootView, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void requestAudioFocus() {
        // Kept in a field so onDestroy can abandon the same focus request.
        afChangeListener = focusChange -> onAudioFocusChange(focusChange);
        audioManager.requestAudioFocus(afChangeListener,
                // Use the voice call stream.
                AudioManager.STREAM_VOICE_CALL,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Only transient loss acts; ducking is only logged, and permanent loss or regained focus fall
     * through the switch untouched.
     */
    private void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                DebugLog.loge("onAudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                // The audio mode is read 100 ms after transient focus loss so the mode has time to
                // switch to a call or ringtone; each loss creates a new single-thread executor,
                // shut down so its thread ends once the check has run.
                ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
                executor.schedule(() ->
                        checkAudioMode(), 100, TimeUnit.MILLISECONDS);
                executor.shutdown();
                break;
            }
        }
    }

    /**
     * Runs on the executor thread 100 ms after transient loss; in-call or ringing mode stops the
     * service so the overlay leaves the phone screen, any other mode keeps it.
     */
    private void checkAudioMode() {
        DebugLog.loge("onAudioFocusChange defer mode = " + audioManager.getMode());
        switch (audioManager.getMode()) {
            case AudioManager.MODE_IN_CALL:
            case AudioManager.MODE_RINGTONE:
                stopSelf();
                break;
            default:
                break;
        }
    }


    @SuppressLint({"ClickableViewAccessibility", "InlinedApi"})
    private void setupViews() {
        float density = getResources().getDisplayMetrics().density;

        swipeLayout = rootView.findViewById(R.id.view_main_lock_screen);
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_lock_screen);
        viewPager = rootView.findViewById(R.id.viewpager_lock_screen);
        backgroundView = rootView.findViewById(R.id.iv_bg_lock_screen);
        pageIndicator = rootView.findViewById(R.id.indicator_lock);
        darkBackground = rootView.findViewById(R.id.iv_dark_background);
        loadingLayout = rootView.findViewById(R.id.ll_preparing_data);

        loadingLayout.setVisibility(View.VISIBLE);
        // Five density-independent pixels converted to pixels, e.g. density 2.0 gives a 10 px
        // radius.
        pageIndicator.setRadius(5 * density);

        // Pull-to-refresh starts disabled; its listener calls refreshWeather, which skips the
        // request while data is under 15 minutes old.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(() -> refreshWeather());

        // The indicator consumes every touch, so taps on the dots reach no view beneath.
        pageIndicator.setOnTouchListener((view, event) -> onTouch(view, event));

        // Page 0 is shown first, so left swipe is the starting mode; updateSwipeMode switches it
        // when the page changes.
        enableLeftSwipe();
        updateDarkBackground();

        // Registered before any event can arrive; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // Immersive sticky mode hides the navigation bar and lays the panel out under the system
        // bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {

            }

            @Override
            public void onOpen(SwipeLayout layout) {
                // A fully opened swipe unlocks, ending the service.
                unlockScreen();
            }

            @Override
            public void onStartClose(SwipeLayout layout) {

            }

            @Override
            public void onClose(SwipeLayout layout) {
                viewPager.setAlpha(1);
            }

            @Override
            public void onHandRelease(SwipeLayout layout, float leftOffset, float bottomOffset) {

            }

            @Override
            public void onUpdate(SwipeLayout layout, int x, int y) {
                // Fades the pager as the drag grows: x = 0 gives alpha 1, x = 150 gives 0.5, x =
                // 300 gives 0.
                viewPager.setAlpha((300 - Math.abs(x)) / 300f);
            }
        });
    }

    private void refreshWeather() {
        // Passing the current entity lets fetchWeatherIfStale stop the spinner without a request
        // when data is still fresh.
        fetchWeatherIfStale(weatherEntity);
    }

    public void updateDarkBackground() {
        // Preference defaults to false, so the dark layer stays hidden until enabled.
        if (SharedPreference.getBoolean(context,
                "KEY_DARK_BACKGROUND_ENABLE", false)) {
            darkBackground.setVisibility(View.VISIBLE);
        } else {
            darkBackground.setVisibility(View.GONE);
        }
    }

    /**
     * Returning true marks the event consumed.
     */
    private static boolean onTouch(View view, MotionEvent motionEvent) {
        // touches are claimed
        return true;
    }

    /**
     * PullOut mode drags img_background in from the left edge; the other three directions are
     * turned off so only this drag can open the layout.
     */
    private void enableLeftSwipe() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setLeftSwipeEnabled(true);
        swipeLayout.setRightSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
        swipeLayout.setTopSwipeEnabled(false);
    }

    /**
     * Mirror of enableLeftSwipe for the right edge, used while page 1 is showing.
     */
    private void enableRightSwipe() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setLeftSwipeEnabled(false);
        swipeLayout.setRightSwipeEnabled(true);
        swipeLayout.setTopSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
    }

    /**
     * Page 0 unlocks by a left swipe and page 1 by a right swipe; any other page keeps the last
     * mode.
     */
    private void updateSwipeMode() {
        if (viewPager.getCurrentItem() == 0)
            enableLeftSwipe();
        else if (viewPager.getCurrentItem() == 1)
            enableRightSwipe();
    }

    /**
     * Nothing is requested without coordinates. The freshness window is 15 * 60 * 1000 = 900000
     * ms: data updated 10 minutes ago gives 600000, under the limit, so the spinner stops and no
     * request is made. A null entity always requests. Results come back through onSuccess,
     * onFailure or onErrorResponse.
     */
    private void fetchWeatherIfStale(WeatherEntity weatherEntity) {
        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            double lat = address.getGeometry().getLocation().getLat();
            double lng = address.getGeometry().getLocation().getLng();

            if (weatherEntity != null && System.currentTimeMillis() - weatherEntity.getUpdatedTime() < 15 * 60 * 1000) {
                refreshLayout.setRefreshing(false);
                return;
            }
            new WeatherRequester(RequestType.WEATHER_REQUEST, this)
                    .getWeatherDataThrottled(ApiKeyProvider.wrapContext(this), lat, lng, 0L);
        }
    }


    /**
     * The adapter is built once, from the first entity passed or with null data; later calls only
     * run refreshData. The loading layout is hidden and the background picked from the current
     * icon only when an entity is given.
     */
    private void showWeather(WeatherEntity weatherEntity) {
        if (weatherEntity != null) {
            loadingLayout.setVisibility(View.GONE);
            backgroundView.setImageResource(BackgroundResolver.drawableForWeather(
                    weatherEntity.getCurrently().getIcon()
            ));

            String addressString = weatherEntity.getAddressFormatted();
            if (pagerAdapter == null) {
                pagerAdapter = new LockScreenPagerAdapter(this, weatherEntity,
                        addressString, this, this, this, notificationChecker, viewPager);
                viewPager.setAdapter(pagerAdapter);
                pageIndicator.setViewPager(viewPager);
            }
        } else if (pagerAdapter == null) {
            pagerAdapter = new LockScreenPagerAdapter(this, null,
                    null, this, this, this, notificationChecker, viewPager);
            viewPager.setAdapter(pagerAdapter);
            pageIndicator.setViewPager(viewPager);
        }
        pagerAdapter.refreshData();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Changing page switches which edge can be swiped to unlock.
                updateSwipeMode();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On Android O and above a service started in the background must go to the foreground, so
        // the notification is posted on each start; START_STICKY asks the system to recreate the
        // service after it is killed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        }
        return START_STICKY;
    }

    /**
     * Channel and notification have no sound, lights or vibration and low importance, so the
     * ongoing notice stays silent. Creating a channel that already exists leaves its settings
     * unchanged, and the fixed id 113 makes repeated starts replace the same notification.
     */
    private void startForegroundNotification() {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this, "weather_lock_screen_mute")
                .setOngoing(true)
                .setContentTitle(getString(com.utility.R.string.app_name))
                .setContentText(getString(R.string.txt_lock_screen))
                .setSmallIcon(R.drawable.ic_lock)
                .setSound(null)
                .setCategory(NotificationCompat.CATEGORY_SERVICE);

        NotificationChannel channel = new NotificationChannel("weather_lock_screen_mute",
                "Weather Lock Screen Service", NotificationManager.IMPORTANCE_LOW);
        channel.setSound(null,null);
        channel.enableLights(false);
        channel.enableVibration(false);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        assert notificationManager != null;
        notificationManager.createNotificationChannel(channel);
        startForeground(113, mBuilder.build());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (event == Event.CURRENT_ADDRESS_CHANGED && WeatherFormatter.isCurrentLocationEnabled(context)) {
            Address currentAddress = ApplicationModules.getCurrentAddress(context);
            if (currentAddress != null) {
                this.address = currentAddress;
                if (pagerAdapter != null) {
                    pagerAdapter.setAddress(address.getFormatted_address());
                }
            }
        }
    }

    @Override
    public void onViewClicked(View v, boolean click) {
        switch (v.getId()) {
            case R.id.iv_camera_lock:
                if (!WeatherFormatter.isAppRunning(context, "com.weather.forecast.weatherchannel")) {
                    Intent launchIntent = getPackageManager().
                            getLaunchIntentForPackage("com.weather.forecast.weatherchannel");
                    if (launchIntent != null) {
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(launchIntent);
                    }
                } else if (!BaseApplication.isActive()) {
                    if (MainActivity.getInstance() != null)
                        MainActivity.getInstance().finish();
                    Intent i = new Intent(this, MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }
                stopSelf();
                onDestroy();
                break;
            case R.id.iv_share_details_lock:
                stopSelf();
                onDestroy();
                ShareHelper.shareApp(context);
                break;
            case R.id.iv_rate_details_lock:
                stopSelf();
                onDestroy();
                ShareHelper.rateApp(context);
                break;
            case R.id.iv_unlock:
                stopSelf();
                onDestroy();
                break;

            case R.id.tvDoneLock:
                // Done only unlocks when the lock-screen preference is off, also sending the
                // unlock broadcast.
                if (!PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
                    stopSelf();
                    onDestroy();
                    sendBroadcast(new Intent("com.weather.forecast.weatherchannel.weather.unlock"));
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        DebugLog.loge("LockScreenService destroy");
        // Matches the register call in setupViews.
        EventBus.getDefault().unregister(this);
        try {
            // removeView throws when a view is not attached; the catch keeps teardown going so
            // audio focus and the adapter are still released.
            if (rootView != null && windowManager != null) {
                windowManager.removeView(touchBlocker);
                windowManager.removeView(rootView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Focus is abandoned only if requestAudioFocus ran, since only then is the listener set.
        if (afChangeListener != null)
            audioManager.abandonAudioFocus(afChangeListener);
        if (pagerAdapter != null)
            pagerAdapter.release();
        super.onDestroy();
    }

    @Override
    @SuppressLint("CheckResult")
    public void onSuccess(RequestType type, String response, String extra) {
        DebugLog.loge(type);
        if (type.equals(RequestType.WEATHER_REQUEST)) {
            refreshLayout.setRefreshing(false);
            Observable.create(emitter -> loadWeatherFromCache(response, emitter))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(value -> onWeatherLoaded(value),
                            error -> onWeatherError(error));
        } else if (type.equals(RequestType.CURRENT_LOCATION_IP)) {
            LocationFetcher.saveAddressFromIp(context, response);
            this.address = ApplicationModules.getCurrentAddress(context);
            fetchWeatherIfStale(weatherEntity);
        }
    }

    /**
     * Parses the network response, not the cache; stamps the update time with now so the 15-minute
     * window in fetchWeatherIfStale starts here, and saves the entity under the current address id
     * when an address is set. Errors are logged and passed to onWeatherError.
     */
    private void loadWeatherFromCache(String response, ObservableEmitter emitter) throws Exception {
        try {
            weatherEntity = WeatherFormatter.parseWeather(response);
            if (weatherEntity != null) {
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                if (this.address != null) {
                    weatherEntity.setAddressFormatted(this.address.getFormatted_address());
                    ApplicationModules.getInstants().saveWeatherData(context, ApplicationModules.getAddressId(this.address), weatherEntity);
                }
            }
            emitter.onNext(weatherEntity);
        } catch (Exception e) {
            DebugLog.loge(e);
            emitter.onError(e);
        }
        // After onError this onComplete is ignored by RxJava's create emitter.
        emitter.onComplete();
    }

    /**
     * A parsed entity is shown; with nothing parsed and no earlier data the service stops.
     */
    private void onWeatherLoaded(Object value) throws Exception {
        if (value != null)
            showWeather((WeatherEntity) value);
        else if (weatherEntity == null)
            stopSelf();
    }

    private void onWeatherError(Throwable error) throws Exception {
        // Earlier data stays on screen after a parse error; only a service with no data stops.
        if (weatherEntity == null)
            stopSelf();
        DebugLog.loge(error.getMessage());
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A network error stops the spinner and ends the service only when nothing is shown yet.
        refreshLayout.setRefreshing(false);
        if (weatherEntity == null)
            stopSelf();
    }

    @Override
    public void onFailure(RequestType type, int responseCode, String explanation) {
        DebugLog.loge(type);
        // Same rule as onErrorResponse: older data keeps the service alive.
        refreshLayout.setRefreshing(false);
        if (weatherEntity == null)
            stopSelf();
    }

    @Override
    public void disallowPagerIntercept() {
        // Lets a child of the pager keep a horizontal drag instead of the pager taking it as a
        // page change.
        viewPager.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void unlockScreen() {
        // onDestroy is called directly after stopSelf so the overlay views are removed at once
        // rather than when the system delivers its callback.
        stopSelf();
        onDestroy();
    }
}
