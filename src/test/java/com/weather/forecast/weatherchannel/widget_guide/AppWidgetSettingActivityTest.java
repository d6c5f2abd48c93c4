/*
 * Checks AppWidgetSettingActivity against placed widgets. Before each test, both 4x2 providers are
 * registered as installed, and Hanoi is saved with a forecast. Each test places a widget and opens
 * the activity. It then drives the switches or the opacity slider. Finally it checks the values
 * stored in WidgetSettings and the widget's rendered views, which are updated once the main looper
 * is idled.
 */
package com.weather.forecast.weatherchannel.widget_guide;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.MPL.DriftRacerMPLTournament.R;
import com.google.gson.Gson;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.database.Preference;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;
import com.weather.forecast.weatherchannel.widgets.WidgetProvider_4x2;
import com.weather.forecast.weatherchannel.widgets.WidgetSettings;
import com.weather.forecast.weatherchannel.widgets.transparent.WidgetTransparentProvider_4x2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics mode renders real bitmaps, so the pixel alpha of the widget background can be
 * read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppWidgetSettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    @Before
    public void placeHanoi() {
        // AppWidgetProviderInfo entries let the shadow manager find both providers when the app
        // looks up installed widgets.
        for (Class<?> provider : new Class<?>[]{WidgetProvider_4x2.class, WidgetTransparentProvider_4x2.class}) {
            AppWidgetProviderInfo info = new AppWidgetProviderInfo();
            info.provider = new ComponentName(app, provider);
            widgets.addInstalledProvider(info);
        }
        // Builds eight daily entries 86400 seconds apart, starting at 1700000000. Each day has the
        // same rain icon and temperatures of 80°F and 60°F.
        StringBuilder days = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            days.append(i == 0 ? "" : ",").append("{\"time\":").append(1700000000L + i * 86400L)
                    .append(",\"icon\":\"rain\",\"summary\":\"Rain\",\"moonPhase\":\"0.5\",\"temperatureMax\":80,\"temperatureMin\":60}");
        }
        // The current temperature is 71.6°F, which is 22°C.
        String json = "{\"timezone\":\"Asia/Ho_Chi_Minh\",\"offset\":\"7\",\"currently\":{\"summary\":\"Clear\",\"icon\":\"clear-day\","
                + "\"temperature\":71.6,\"windSpeed\":10,\"humidity\":0.5},\"daily\":{\"data\":[" + days + "]},"
                + "\"hourly\":{\"data\":[{\"time\":1700000000,\"icon\":\"rain\",\"summary\":\"Rain\",\"temperature\":50}]}}";
        Address address = new Address();
        address.setFormatted_address("Hanoi");
        // The address is saved under the name "Hanoi", and its weather is saved under the same key
        // so the widget can find it.
        Preference.saveAddress(app, address);
        ApplicationModules.getInstants().saveWeatherData(app, "Hanoi", new Gson().fromJson(json, WeatherEntity.class));
    }

    /**
     * Creates a widget with an empty layout and idles the main looper, so the provider's queued
     * update replaces that layout with a real one.
     */
    private int place(Class<? extends AppWidgetProvider> provider) {
        int id = widgets.createWidget(provider, R.layout.view_widget_empty);
        shadowOf(Looper.getMainLooper()).idle();
        return id;
    }

    /**
     * setup() takes the activity through create, start and resume, so its switches and listeners
     * exist before they are clicked.
     */
    private AppWidgetSettingActivity open() {
        return Robolectric.buildActivity(AppWidgetSettingActivity.class).setup().get();
    }

    @Test
    public void togglesAreStoredAndTheWidgetsFollow() {
        int widget = place(WidgetProvider_4x2.class);
        // The settings icon starts visible, so the later GONE can only come from the toggle.
        assertEquals(View.VISIBLE, widgets.getViewFor(widget).findViewById(R.id.iv_widget_setting).getVisibility());
        AppWidgetSettingActivity activity = open();

        activity.findViewById(R.id.sw_show_setting_on_widget).performClick();
        activity.findViewById(R.id.sw_open_calendar).performClick();
        activity.findViewById(R.id.sw_open_alarm).performClick();
        // The defaults of these two settings are read rather than assumed. Each click is then
        // expected to invert them.
        boolean locationShown = WidgetSettings.isShowCurrentLocationName(app);
        boolean dateShown = WidgetSettings.isShowDateTime(app);
        activity.findViewById(R.id.sw_show_location_name).performClick();
        activity.findViewById(R.id.sw_show_date_time).performClick();
        // The widget redraws run on the main looper, so the looper is idled before the widget
        // views are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(WidgetSettings.isShowSettingOnWidget(app));
        assertTrue(WidgetSettings.isOpenCalendarOnDateClick(app));
        assertTrue(WidgetSettings.isOpenAlarmOnTimeClick(app));
        assertEquals(!locationShown, WidgetSettings.isShowCurrentLocationName(app));
        assertEquals(!dateShown, WidgetSettings.isShowDateTime(app));
        // With the settings toggle off, the redrawn widget hides its settings icon.
        assertEquals(View.GONE, widgets.getViewFor(widget).findViewById(R.id.iv_widget_setting).getVisibility());
        // The date view follows the inverted date setting. If dates were shown before the click,
        // the view is now GONE; otherwise it is VISIBLE.
        assertEquals(dateShown ? View.GONE : View.VISIBLE, widgets.getViewFor(widget).findViewById(R.id.tv_widget_date).getVisibility());
        // A newly opened activity must load the stored value into its switch, so this switch shows
        // unchecked.
        assertFalse(((android.widget.Checkable) open().findViewById(R.id.sw_show_setting_on_widget)).isChecked());
    }

    @Test
    public void opacitySliderPreviewsAndApplyRedrawsTheTransparentWidgets() {
        int widget = place(WidgetTransparentProvider_4x2.class);
        AppWidgetSettingActivity activity = open();
        SeekBar slider = activity.findViewById(R.id.seek_bar_opacity);
        // A progress of 5 matches the stored opacity of 0.05, which shows that the slider maps
        // 0–100 to 0.0–1.0.
        assertEquals(5, slider.getProgress());

        slider.setProgress(40);
        // Moving the slider only changes the preview's alpha, here 40 / 100 = 0.4.
        assertEquals(0.4f, activity.findViewById(R.id.iv_background_preview).getAlpha(), 0.001f);
        // The stored opacity is unchanged until Apply is pressed.
        assertEquals(0.05f, WidgetSettings.getWidgetOpacity(app), 0.001f);

        activity.findViewById(R.id.btn_apply).performClick();
        // Apply saves the value, and the redraw of the transparent widget runs on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.4f, WidgetSettings.getWidgetOpacity(app), 0.001f);
        assertEquals(app.getString(R.string.msg_set_opacity_successfully), ShadowToast.getTextOfLatestToast());
        Bitmap background = ((BitmapDrawable) ((ImageView) widgets.getViewFor(widget).findViewById(R.id.iv_background_widget)).getDrawable()).getBitmap();
        // The alpha byte is the top 8 bits of the ARGB pixel: 0.4 × 255 = 102, and the assertion
        // allows a margin of 2 for rounding.
        assertEquals(102, background.getPixel(10, 10) >>> 24, 2);
    }
}
