/*
 * Tests the home-screen widget providers against saved forecasts. The 8 opaque providers and 8
 * transparent providers are all registered as installed. forecast builds weather JSON, savePlace
 * stores an address with its weather, and place creates a widget and idles the main looper until
 * the provider has rendered it. Each test then reads or clicks views in the rendered RemoteViews.
 * It covers which values are shown, the empty state, paging between addresses, refresh marks, tap
 * targets, layout choice by height, the power-save warning and transparent opacity.
 */
package com.weather.forecast.weatherchannel.widgets;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.MPL.DriftRacerMPLTournament.R;
import com.google.gson.Gson;
import com.weather.forecast.weatherchannel.MainActivity;
import com.weather.forecast.weatherchannel.activities.SettingActivity;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.database.Preference;
import com.weather.forecast.weatherchannel.WidgetUtils.TimeFormatter;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;
import com.weather.forecast.weatherchannel.widgets.transparent.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.TimeZone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetProviderTest {
    /**
     * Each name is used both as the saved address and as the key of its weather record.
     */
    static final String HANOI = "Hanoi, Vietnam";
    static final String PARIS = "Paris, France";

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    private final ShadowAppWidgetManager shadow = shadowOf(manager);
    private final TimeZone zone = TimeZone.getDefault();

    /**
     * Builds weather JSON from 1700000000 seconds. The daily entries are one day apart, with
     * sunrise at that time, sunset 40000 seconds later, a maximum of 80.6 + i and a minimum of
     * 60.8. The hourly entries are one hour apart, with a temperature of 50 + i. In Celsius, the
     * current 71.6°F is 22, 80.6°F is 27 and 60.8°F is 16. Humidity 0.684 gives 68%, and a wind of
     * 10 mph gives 16 km/h.
     */
    static String forecast(int days, int hours) {
        StringBuilder d = new StringBuilder(), h = new StringBuilder();
        long t = 1700000000L;
        for (int i = 0; i < days; i++)
            d.append(i == 0 ? "" : ",").append("{\"time\":").append(t + i * 86400L).append(",\"icon\":\"rain\",\"summary\":\"Rain\",\"sunriseTime\":")
                    .append(t).append(",\"sunsetTime\":").append(t + 40000).append(",\"moonPhase\":\"0.5\",\"temperatureMax\":").append(80.6 + i)
                    .append(",\"temperatureMin\":60.8}");
        for (int i = 0; i < hours; i++)
            h.append(i == 0 ? "" : ",").append("{\"time\":").append(t + i * 3600L).append(",\"icon\":\"rain\",\"summary\":\"Rain\",\"temperature\":").append(50 + i).append("}");
        return "{\"timezone\":\"Asia/Ho_Chi_Minh\",\"offset\":\"7\",\"currently\":{\"summary\":\"Clear\",\"icon\":\"clear-day\",\"temperature\":71.6,"
                + "\"precipType\":\"rain\",\"precipProbability\":\"0.35\",\"windSpeed\":10,\"humidity\":0.684,\"uvIndex\":3},"
                + "\"daily\":{\"data\":[" + d + "]},\"hourly\":{\"data\":[" + h + "]}}";
    }

    /**
     * When json is null, the address is saved with no weather record, and the widget then shows
     * "--" for its temperature.
     */
    static void savePlace(Context context, String name, String json) {
        Address address = new Address();
        address.setFormatted_address(name);
        Preference.saveAddress(context, address);
        if (json != null)
            ApplicationModules.getInstants().saveWeatherData(context, name, new Gson().fromJson(json, WeatherEntity.class));
    }

    /**
     * Clears JobIntentService's static per-component map of work enqueuers, so each test builds
     * enqueuers for its own application. It then registers all 16 providers as installed.
     */
    @Before
    public void setUp() {
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(android.support.v4.app.JobIntentService.class, "sClassWorkEnqueuer")).clear();
        for (Class<?> c : new Class<?>[]{WidgetProvider_4x1.class, WidgetProvider_4x2.class, WidgetProvider_4x3.class, WidgetProvider_4x4.class,
                WidgetProvider_5x1.class, WidgetProvider_5x2.class, WidgetProvider_5x3.class, WidgetProvider_5x4.class,
                WidgetTransparentProvider_4x1.class, WidgetTransparentProvider_4x2.class, WidgetTransparentProvider_4x3.class,
                WidgetTransparentProvider_4x4.class, WidgetTransparentProvider_5x1.class, WidgetTransparentProvider_5x2.class,
                WidgetTransparentProvider_5x3.class, WidgetTransparentProvider_5x4.class}) {
            AppWidgetProviderInfo info = new AppWidgetProviderInfo();
            info.provider = new ComponentName(app, c);
            shadow.addInstalledProvider(info);
        }
    }

    /**
     * One test changes the default time zone, so the original zone is restored after every test.
     */
    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * First unregisters receivers of every other AppWidgetProvider class, so broadcasts in this
     * test reach only the provider under test and not those left from earlier placements. It then
     * creates the widget and idles the main looper until the first update has rendered.
     */
    private int place(Class<? extends AppWidgetProvider> provider) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers())
            if (wrapper.broadcastReceiver instanceof AppWidgetProvider && wrapper.broadcastReceiver.getClass() != provider)
                app.unregisterReceiver(wrapper.broadcastReceiver);
        int id = shadow.createWidget(provider, R.layout.view_widget_empty);
        idle();
        return id;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The assertion names the missing view id, so a layout without that view fails with a clear
     * message.
     */
    private String text(int widgetId, int viewId) {
        TextView view = shadow.getViewFor(widgetId).findViewById(viewId);
        assertNotNull("view " + viewId, view);
        return view.getText().toString();
    }

    /**
     * Clicks fire the RemoteViews' intents, and the resulting work runs on the main looper, so the
     * looper is idled after each click.
     */
    private void click(int widgetId, int viewId) {
        shadow.getViewFor(widgetId).findViewById(viewId).performClick();
        idle();
    }

    @Test
    public void everyProviderShowsTheSavedForecast() {
        savePlace(app, HANOI, forecast(8, 48));
        // Each row gives a provider, a view id and the text expected there, using the Celsius,
        // humidity and wind values from forecast. For 5x4, the expected sunrise is 1700000000
        // formatted with a +7 hour offset, which matches the forecast's offset of "7".
        Object[][] cases = {
                {WidgetProvider_4x1.class, R.id.tv_widget_summary, "Clear"},
                {WidgetProvider_4x2.class, R.id.tv_widget_humidity, "Humidity 68%"},
                {WidgetProvider_4x3.class, R.id.tv_widget_temperature_max, "27"},
                {WidgetProvider_4x4.class, R.id.tv_widget_temperature_min, "16"},
                {WidgetProvider_5x1.class, R.id.tv_temp_max, "27"},
                {WidgetProvider_5x2.class, R.id.tv_wind, "16 km/h"},
                {WidgetProvider_5x3.class, R.id.tv_humidity, "68%"},
                {WidgetProvider_5x4.class, R.id.tv_sunrise, TimeFormatter.formatTime(1700000000000L, 7 * 3600000L, "HH:mm")},
                {WidgetTransparentProvider_4x1.class, R.id.tv_temp_min, "16"},
                {WidgetTransparentProvider_4x2.class, R.id.tv_humidity, "68%"},
                {WidgetTransparentProvider_4x3.class, R.id.tv_wind, "16 km/h"},
                {WidgetTransparentProvider_4x4.class, R.id.tv_summary, "Clear"},
                {WidgetTransparentProvider_5x1.class, R.id.tv_temp_max, "27"},
                {WidgetTransparentProvider_5x2.class, R.id.tv_humidity, "68%"},
                {WidgetTransparentProvider_5x3.class, R.id.tv_wind, "16 km/h"},
                {WidgetTransparentProvider_5x4.class, R.id.tv_temp_min, "16"}};
        for (Object[] c : cases) {
            @SuppressWarnings("unchecked") Class<? extends AppWidgetProvider> provider = (Class<? extends AppWidgetProvider>) c[0];
            int id = place(provider);
            // Transparent layouts use different view ids for the address and the temperature.
            boolean transparent = provider.getName().contains("Transparent");
            String name = provider.getSimpleName();
            assertEquals(name, HANOI, text(id, transparent ? R.id.tv_address_name : R.id.tv_widget_address_name));
            // 71.6°F becomes (71.6 − 32) × 5 / 9 = 22.
            assertEquals(name, "22", text(id, transparent ? R.id.tv_temp : R.id.tv_widget_temperature));
            assertTrue(name, text(id, R.id.tv_widget_hour).matches("\\d\\d:\\d\\d"));
            assertFalse(name, text(id, R.id.tv_widget_date).isEmpty());
            assertEquals(name, c[2], text(id, (Integer) c[1]));
        }
    }

    @Test
    public void withoutAnAddressTheEmptyStateShows() {
        int id = place(WidgetProvider_4x2.class);
        assertEquals(app.getString(R.string.lbl_location_not_found), text(id, R.id.tv_location_not_found));
        id = place(WidgetTransparentProvider_5x3.class);
        assertEquals(app.getString(R.string.lbl_location_not_found), text(id, R.id.tv_location_not_found));
    }

    @Test
    public void nextAndPreviousSwitchAddresses() {
        // Paris is saved after Hanoi without weather, so paging to it shows the name with a "--"
        // temperature.
        savePlace(app, HANOI, forecast(8, 48));
        savePlace(app, PARIS, null);
        int id = place(WidgetProvider_4x2.class);
        assertEquals(HANOI, text(id, R.id.tv_widget_address_name));
        assertEquals(View.VISIBLE, shadow.getViewFor(id).findViewById(R.id.iv_next_widget).getVisibility());
        click(id, R.id.iv_next_widget);
        assertEquals(PARIS, text(id, R.id.tv_widget_address_name));
        assertEquals("--", text(id, R.id.tv_widget_temperature));
        // With two addresses, "next" from Paris wraps back to Hanoi, and "previous" from Hanoi
        // wraps to Paris.
        click(id, R.id.iv_next_widget);
        assertEquals(HANOI, text(id, R.id.tv_widget_address_name));
        click(id, R.id.iv_previous_widget);
        assertEquals(PARIS, text(id, R.id.tv_widget_address_name));
    }

    @Test
    public void refreshMarksTheWidgetUntilTheFetchEnds() {
        savePlace(app, HANOI, forecast(8, 48));
        int id = place(WidgetTransparentProvider_5x3.class);
        // Every update now inflates fresh views rather than reapplying changes, so the checks read
        // the complete latest RemoteViews.
        shadow.setAlwaysRecreateViewsDuringUpdate(true);
        // Refresh marks the widget id as refreshing and leaves a job pending with id 1104, while
        // the address stays on screen.
        click(id, R.id.iv_refresh_widget);
        assertTrue(WidgetStore.hasAddressId(id));
        assertEquals(HANOI, text(id, R.id.tv_address_name));
        android.app.job.JobScheduler scheduler = app.getSystemService(android.app.job.JobScheduler.class);
        assertNotNull(scheduler.getPendingJob(1104));
        // Reporting that Hanoi's fetch has finished clears the mark for every widget that showed
        // it.
        WidgetUpdateHelper.notifyRefreshFinished(HANOI);
        assertFalse(WidgetStore.hasAddressId(id));
        assertEquals(HANOI, text(id, R.id.tv_address_name));
    }

    @Test
    public void tapsOpenTheirScreens() {
        savePlace(app, HANOI, forecast(8, 48));
        int id = place(WidgetProvider_5x2.class);
        // Tapping the date opens SettingActivity with the widget's address.
        click(id, R.id.tv_widget_date);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(HANOI, started.getStringExtra("KEY_LOCATION_WIDGET"));
        // Tapping the hour opens the alarm list only once this setting is on.
        WidgetSettings.setOpenAlarmOnTimeClick(app, true);
        click(id, R.id.tv_widget_hour);
        assertEquals(android.provider.AlarmClock.ACTION_SHOW_ALARMS, shadowOf(app).getNextStartedActivity().getAction());
        // The settings icon opens MainActivity with OPEN_WIDGET_SETTINGS as the extra's key and
        // value. A tap anywhere else on the widget opens SettingActivity.
        click(id, R.id.iv_widget_setting);
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("OPEN_WIDGET_SETTINGS", started.getStringExtra("OPEN_WIDGET_SETTINGS"));
        click(id, R.id.rl_widget);
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(HANOI, started.getStringExtra("KEY_LOCATION_WIDGET"));
    }

    @Test
    public void heightPicksTheLayoutVariant() {
        savePlace(app, HANOI, forecast(8, 48));
        int id = place(WidgetProvider_4x2.class);
        WidgetProvider_4x2 provider = (WidgetProvider_4x2) shadow.getAppWidgetProviderFor(id);
        // Each row gives a maximum height in dp and the layout expected for it. The test expects
        // heights from 224 up to be flagged as large resolution, which covers the 230 and 300
        // rows.
        int[][] cases = {{100, R.layout.view_widget_4x2}, {200, R.layout.view_widget_4x2_hl},
                {230, R.layout.view_widget_4x2_s8}, {300, R.layout.view_widget_4x2_note8}};
        // The hour text size under the first layout is kept, and the test expects the taller
        // layouts to use larger text.
        float plain = ((TextView) shadow.getViewFor(id).findViewById(R.id.tv_widget_hour)).getTextSize();
        for (int[] c : cases) {
            Bundle options = new Bundle();
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, c[0]);
            provider.onAppWidgetOptionsChanged(app, manager, id, options);
            idle();
            assertEquals(c[1], provider.getLayoutId(app));
            assertEquals(c[0] >= 224, WidgetStore.isLargeResolution(app));
        }
        assertTrue(((TextView) shadow.getViewFor(id).findViewById(R.id.tv_widget_hour)).getTextSize() > plain);
    }

    @Test
    public void powerSaveModeShowsTheWarning() {
        savePlace(app, HANOI, forecast(8, 48));
        int id = place(WidgetProvider_4x1.class);
        assertEquals(View.GONE, shadow.getViewFor(id).findViewById(R.id.iv_widget_warning).getVisibility());
        // The power-save receiver is registered explicitly, so the broadcast below reaches it.
        WidgetStore.registerPowerSaveReceiver(app);
        // The shadow PowerManager reports power-save mode before the broadcast, so the receiver
        // reads the new state and shows the warning.
        shadowOf(app.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        app.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        idle();
        assertEquals(View.VISIBLE, shadow.getViewFor(id).findViewById(R.id.iv_widget_warning).getVisibility());
    }

    @Test
    public void transparentWidgetKeepsOpacityAndDeviceDate() {
        // Takes the current UTC hour. From 12 onward the device moves to the UTC+14 zone, and
        // before 12 to the UTC−11 zone. The date shown must be the date in that default zone, not
        // in the forecast's Asia/Ho_Chi_Minh zone.
        long hour = System.currentTimeMillis() / 3600000L % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(hour >= 12 ? "Pacific/Kiritimati" : "Pacific/Pago_Pago"));
        WidgetSettings.setWidgetOpacity(app, 0.5f);
        savePlace(app, HANOI, forecast(8, 48));
        int id = place(WidgetTransparentProvider_4x2.class);
        Bitmap background = ((BitmapDrawable) ((ImageView) shadow.getViewFor(id).findViewById(R.id.iv_background_widget)).getDrawable()).getBitmap();
        // An opacity of 0.5 gives an alpha of 0.5 × 255 = 127.5, which is about 128, within a
        // margin of 2.
        assertEquals(128, background.getPixel(10, 10) >>> 24, 2);
        assertEquals(TimeFormatter.formatDate(app, TimeZone.getDefault().getID()), text(id, R.id.tv_widget_date));
    }
}
