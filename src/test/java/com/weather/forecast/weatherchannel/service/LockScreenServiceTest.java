/*
 * Drives LockScreenService under Robolectric. Screen-off and screen-on broadcasts start the
 * service, and the test then reads the overlay view it adds to the window manager. Before each
 * test a Hanoi address and parsed weather data are saved, the lock screen is turned on, and
 * overlay drawing is allowed. Helpers arm the screen receiver, show the lock screen and wait until
 * its data is ready. Tests then check the shown weather, unlocking, settings toggles from the
 * drawer, the first-run screen and the lock screen's own dialog, the share, rate and camera
 * actions, and updates on a current-address change.
 */
package com.weather.forecast.weatherchannel.service;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.MPL.DriftRacerMPLTournament.R;
import com.android.volley.VolleyError;
import com.utility.SharedPreference;
import com.weather.forecast.weatherchannel.BaseApplication;
import com.weather.forecast.weatherchannel.MainActivity;
import com.weather.forecast.weatherchannel.activities.SettingActivity;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.database.Preference;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;
import com.weather.forecast.weatherchannel.models.Event;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.Location.Geometry;
import com.weather.forecast.weatherchannel.models.Location.Location;
import com.weather.forecast.weatherchannel.weather.customview.UnlockBar;
import com.weather.forecast.weatherchannel.weather.registry.TimeTickRegistry;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.Collections;

import standin.StandInRule;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockScreenServiceTest {
    private static final String HANOI = "Hanoi, Vietnam";
    /**
     * The assertions expect Celsius: temperature 77 shows as 25 ((77 − 32) × 5 / 9), max 86 as 30,
     * min 68 as 20, dew point 59 as 15, and humidity 0.63 as "63 %". Two hourly and two daily
     * entries give two adapter rows each.
     */
    private static final String FORECAST = "{\"timezone\":\"Asia/Bangkok\",\"offset\":7,\"currently\":{\"time\":1700000000,"
            + "\"summary\":\"Clear\",\"icon\":\"clear-day\",\"temperature\":77,\"apparentTemperature\":79,\"humidity\":0.63,"
            + "\"cloudCover\":0.2,\"pressure\":1012,\"dewPoint\":59,\"windBearing\":90,\"windSpeed\":5,\"uvIndex\":3,"
            + "\"precipType\":\"rain\",\"precipProbability\":\"0.35\",\"precipIntensity\":0.01},"
            + "\"hourly\":{\"data\":[{\"time\":1700000000,\"icon\":\"clear-day\",\"temperature\":77},{\"time\":1700003600,\"icon\":\"rain\",\"temperature\":75}]},"
            + "\"daily\":{\"data\":[{\"time\":1699981200,\"summary\":\"Dry\",\"icon\":\"clear-day\",\"temperatureMin\":68,\"temperatureMax\":86,"
            + "\"moonPhase\":\"0.5\",\"sunriseTime\":1700003000,\"sunsetTime\":1700044000},"
            + "{\"time\":1700067600,\"icon\":\"rain\",\"temperatureMin\":66,\"temperatureMax\":80,\"moonPhase\":\"0.53\"}]}}";
    @Rule
    public StandInRule standIn = new StandInRule();
    private final Application app = RuntimeEnvironment.getApplication();
    private LockScreenService service;
    private View root;
    /**
     * Set once the screen receiver is registered, so it is not registered twice; tests that enable
     * the lock screen through the UI set it themselves and rely on that path having registered the
     * receiver.
     */
    private boolean armed;

    private static Address address(String name, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    @Before
    public void enableLockScreen() {
        Preference.saveAddress(app, address(HANOI, 21.03, 105.85));
        ApplicationModules.getInstants().saveWeatherData(app, HANOI, WeatherFormatter.parseWeather(FORECAST));
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        // The service adds its views as overlay windows, and the assertions look for them in the
        // window manager.
        ShadowSettings.setCanDrawOverlays(true);
    }

    private Intent lockAndWake() {
        if (!armed) BaseApplication.registerScreenReceiver(app);
        armed = true;
        // Clearing first means getNextStartedService returns only a service started by this
        // wake-up, or null when none was.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedService();
    }

    private void showLockScreen() throws InterruptedException {
        Intent started = lockAndWake();
        assertEquals(LockScreenService.class.getName(), started.getComponent().getClassName());
        // The service is built from the Intent the receiver sent, so it sees the same extras as
        // when the system starts it.
        service = Robolectric.buildService(LockScreenService.class, started).create().startCommand(0, 1).get();
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
        root = null;
        // Picks the lock screen root from all views added to the window manager by its id.
        for (View view : windows.getViews()) if (view.getId() == R.id.view_main_lock_screen) root = view;
        // Waits until the preparing-data view is hidden, which is when the weather fields have
        // been filled.
        StandInRule.await(() -> root.findViewById(R.id.ll_preparing_data).getVisibility() == View.GONE);
        // Measure and layout at 1080 × 1920 so the RecyclerViews and pager create their children
        // before the tests read them.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        root.findViewById(id).performClick();
        // Idles the looper so posted click work finishes before the caller checks its results.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void screenOffOnShowsFirstAddressWeather() throws Exception {
        showLockScreen();
        assertEquals(HANOI, text(R.id.tv_address_lock));
        assertTrue(text(R.id.tv_time_hour_lock).matches("\\d\\d:\\d\\d"));
        assertFalse(text(R.id.tv_time_day_lock).isEmpty());
        assertEquals("25", text(R.id.tv_temperature_lock));
        assertFalse(text(R.id.tv_summary_lock).isEmpty());
        assertEquals("30", text(R.id.tv_temperature_max_lock));
        assertEquals("20", text(R.id.tv_temperature_min_lock));
        assertEquals("15", text(R.id.tvDewPoint));
        assertEquals("63 %", text(R.id.tvHumidity));
        assertEquals(2, ((RecyclerView) root.findViewById(R.id.rv_day_lock_details)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) root.findViewById(R.id.rv_hour_lock_details)).getAdapter().getItemCount());

        // Turning on the 12-hour format and forcing a time tick must show an AM or PM marker.
        PreferenceHelper.saveBooleanSPR("KEY_FORMAT_TIME_12H", true, app);
        TimeTickRegistry.refresh();
        assertTrue(text(R.id.tv_type_time_lock_home).matches("AM|PM"));
    }

    @Test
    public void fetchedWeatherKeepsLockScreenOnLaterErrors() throws Exception {
        // Stores "{}" as the saved weather data; a later Volley error must not stop the service.
        SharedPreference.setString(app, "com.weather.forecast.weatherchannelWEATHER_DATA", "{}");
        showLockScreen();
        service.onErrorResponse(new VolleyError());
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void unlockBarClosesLockScreen() throws Exception {
        showLockScreen();
        UnlockBar bar = root.findViewById(R.id.iv_unlock);
        // Moving the bar to 100 and ending the touch completes the unlock gesture, which stops the
        // service and removes the root view.
        bar.setProgress(100);
        bar.onStopTrackingTouch(bar);
        assertTrue(shadowOf(service).isStoppedBySelf());
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
        assertFalse(windows.getViews().contains(root));
    }

    @Test
    public void unlockRemovesBothOverlayWindowsAndAbandonsAudioFocus() throws Exception {
        showLockScreen();
        ShadowAudioManager audio = shadowOf((AudioManager) service.getSystemService(Context.AUDIO_SERVICE));
        service.unlockScreen();
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
        assertTrue(windows.getViews().isEmpty());
        // The focus listener that was abandoned must be the same object that requested audio
        // focus.
        assertSame(audio.getLastAudioFocusRequest().listener, audio.getLastAbandonedAudioFocusListener());
    }

    @Test
    public void todayWithoutMoonPhaseStillShowsTheDetails() throws Exception {
        // Removes moonPhase from the first day only; both day rows must still be built.
        ApplicationModules.getInstants().saveWeatherData(app, HANOI, WeatherFormatter.parseWeather(FORECAST.replace("\"moonPhase\":\"0.5\",", "")));
        showLockScreen();
        assertEquals(2, ((RecyclerView) root.findViewById(R.id.rv_day_lock_details)).getAdapter().getItemCount());
    }

    @Test
    public void disabledLockScreenShowsNothing() {
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, app);
        assertNull(lockAndWake());
    }

    @Test
    public void drawerTurnsLockScreenOff() {
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ToggleButton drawerToggle = main.findViewById(R.id.tg_lock_screen);
        // Checked at start because @Before turned the lock screen on; unchecking stores the string
        // "false", and then a wake-up starts nothing.
        assertTrue(drawerToggle.isChecked());
        drawerToggle.setChecked(false);
        assertEquals("false", PreferenceHelper.getStringKey("KEY_LOCK_SCREEN", app));
        assertNull(lockAndWake());
    }

    @Test
    public void firstRunDoneWithLockScreenOnShowsItWithoutRestart() throws Exception {
        // Turning the setting on and pressing Done must make the next wake-up show the lock screen
        // without restarting the app.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((ToggleButton) setting.findViewById(R.id.tgLock_settings)).setChecked(true);
        setting.findViewById(R.id.tvDone).performClick();
        armed = true;
        showLockScreen();
    }

    @Test
    public void currentLocationNotFoundYetIsDetectedAndShown() throws Exception {
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
        showLockScreen();
        // With current location on, the name found by detection, "Hanoi,Vietnam" without a space,
        // replaces the saved address text and is stored as the current address.
        assertEquals("Hanoi,Vietnam", text(R.id.tv_address_lock));
        assertEquals("Hanoi,Vietnam", ApplicationModules.getCurrentAddress(app).getFormatted_address());
    }

    @Test
    public void drawerTurnsLockScreenOnAndItsSettingsDialogTurnsItOff() throws Exception {
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, app);
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ToggleButton drawerToggle = main.findViewById(R.id.tg_lock_screen);
        drawerToggle.setChecked(true);
        armed = true;
        showLockScreen();
        // Opens the lock screen's settings dialog; turning the lock screen off there and daily
        // notifications on must stop the service, save both values, and uncheck the drawer toggle.
        click(R.id.iv_setting_lock);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ToggleButton) dialog.findViewById(R.id.tg_lock_screen_menu)).setChecked(false);
        ((ToggleButton) dialog.findViewById(R.id.tg_notifi_screen_menu)).setChecked(true);
        dialog.findViewById(R.id.tvDoneLock).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals("false", PreferenceHelper.getStringKey("KEY_LOCK_SCREEN", app));
        assertEquals("true", PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", app));
        assertFalse(drawerToggle.isChecked());
        assertNull(lockAndWake());
    }

    @Test
    public void shareRateAndCameraCloseAndStartTheirIntents() throws Exception {
        showLockScreen();
        ((ViewPager) root.findViewById(R.id.viewpager_lock_screen)).setCurrentItem(1);
        // Share stops the service and starts a chooser.
        click(R.id.iv_share_details_lock);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());

        // Each action ends the lock screen, so it is shown again before the next button is tested.
        showLockScreen();
        click(R.id.iv_rate_details_lock);
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());

        showLockScreen();
        // Deactivating the app and clearing MainActivity's static instance through reflection
        // makes the camera button start MainActivity itself.
        BaseApplication.deactivate();
        Field mainInstance = MainActivity.class.getDeclaredField("instance");
        mainInstance.setAccessible(true);
        mainInstance.set(null, null);
        click(R.id.iv_camera_lock);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        showLockScreen();
        // With an empty process list, the camera button instead starts this package's launcher
        // Intent.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
        click(R.id.iv_camera_lock);
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(app.getPackageName(), launch.getComponent().getPackageName());
    }

    @Test
    public void currentAddressChangeUpdatesShownAddress() throws Exception {
        showLockScreen();
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
        PreferenceHelper.saveObjectSPR(address("London, United Kingdom", 51.51, -0.13), "KEY_OBJECT_ADDRESS", app);
        // After the stored current address changes, posting the event must update the shown
        // address once the looper runs.
        EventBus.getDefault().post(Event.CURRENT_ADDRESS_CHANGED);
        ShadowLooper.idleMainLooper();
        assertEquals("London, United Kingdom", text(R.id.tv_address_lock));
    }
}
