/*
 * Robolectric tests for MainActivity's navigation drawer menu, launched with
 * MainActivityTest.launchWith. Each test clicks drawer entries through click, which idles the main
 * looper so posted work runs before the asserts. City search must add and remove pager pages. The
 * unit dialog must switch home to Fahrenheit. Menu items must start their screens, and a language
 * choice must restart the app. The lock-screen toggle must wait for the overlay permission result.
 * Toggle states must carry over into a freshly built activity. Choices are kept in preferences, so
 * the language test resets its choice to "auto" when it ends.
 */
package com.weather.forecast.weatherchannel.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import com.MPL.DriftRacerMPLTournament.R;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.utility.SharedPreference;
import com.weather.forecast.weatherchannel.MainActivity;
import com.weather.forecast.weatherchannel.database.Preference;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.WidgetUtils.ApiKeyProvider;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;
import com.weather.forecast.weatherchannel.news.WeatherNewsHelper;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.radar.RadarActivity;
import com.weather.forecast.weatherchannel.widget_guide.AppWidgetsGuideActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.Locale;

import standin.StandInRule;

import static com.weather.forecast.weatherchannel.MainActivityTest.address;
import static com.weather.forecast.weatherchannel.MainActivityTest.awaitWeather;
import static com.weather.forecast.weatherchannel.MainActivityTest.launchWith;
import static com.weather.forecast.weatherchannel.MainActivityTest.page;
import static com.weather.forecast.weatherchannel.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerFragmentTest {
    @Rule
    public StandInRule relay = new StandInRule();
    private final Context context = RuntimeEnvironment.getApplication();

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Some entries wrap the real intent in a chooser. When EXTRA_INTENT is present the wrapped
     * intent is returned, so callers can check its component, action or data. Each call takes the
     * next started activity off Robolectric's queue, so calls must follow the order of the clicks.
     */
    private static Intent started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.hasExtra(Intent.EXTRA_INTENT) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
    }

    @Test
    public void locationSearchesAddsAndRemovesACity() throws Exception {
        MainActivity activity = launchWith();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        click(activity, R.id.llLocation);
        // Opening the location screen locks the drawer closed. It must be unlocked again once a
        // city has been chosen.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
        ListView results = activity.findViewById(R.id.lv_search_results);
        click(activity, R.id.iv_search_location);
        // A search with the field still empty must produce no results.
        assertEquals(0, results.getCount());

        ((EditText) activity.findViewById(R.id.et_search_location)).setText("London");
        click(activity, R.id.iv_search_location);
        // Search results arrive asynchronously, so the test waits until the list has at least one
        // entry.
        StandInRule.await(() -> results.getCount() > 0);
        assertEquals("London, England, United Kingdom", results.getItemAtPosition(0));
        // Choosing the first result adds a second page after the home page and makes it current,
        // so the count is 2 and the current index is 1.
        results.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));
        // Page 1's weather has to finish loading before the location list is reopened.
        awaitWeather(activity, 1);

        click(activity, R.id.llLocation);
        ListView saved = activity.findViewById(R.id.lv_saved_locations);
        // The saved list holds one entry while the pager has two pages, so the home page is not
        // listed there.
        assertEquals(1, saved.getCount());
        // Clicking the saved entry removes it from the list, from the stored address list and from
        // the pager.
        saved.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(0, saved.getCount());
        assertEquals(0, Preference.getAddressList(context).size());
        assertEquals(1, pager.getAdapter().getCount());
    }

    @Test
    public void unitSettingsSwitchTheHomePageToFahrenheit() throws Exception {
        MainActivity activity = launchWith();
        click(activity, R.id.ll_unit_settings);
        // The looper is advanced by 600 ms of clock time so the dialog, added under the tag
        // "dialog", is attached and laid out before its views are measured.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        UnitSettingsDialog dialog = (UnitSettingsDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        android.view.ViewGroup settings = dialog.getView().findViewById(R.id.ll_unit_settings);
        // Children at even indexes from 2 onward are taken to be RadioGroups. Every option must
        // have width, end inside the settings view and fit on one line, so no label is clipped or
        // wrapped.
        for (int g = 2; g < settings.getChildCount(); g += 2) {
            RadioGroup group = (RadioGroup) settings.getChildAt(g);
            for (int i = 0; i < group.getChildCount(); i++) {
                RadioButton choice = (RadioButton) group.getChildAt(i);
                assertTrue(choice.getWidth() > 0 && group.getLeft() + choice.getRight() <= settings.getWidth() && choice.getLineCount() == 1);
            }
        }
        RadioGroup temperature = (RadioGroup) settings.getChildAt(2);
        // The assertions below show that the first temperature option is Fahrenheit.
        temperature.getChildAt(0).performClick();
        WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(context, "CURRENT_ADDRESS");
        HomeFragment home = page(activity, 0);
        assertEquals("F", text(home, R.id.tvTypeTemperature));
        // The shown value is the cached current temperature, only rounded, so the cached forecast
        // must already hold Fahrenheit.
        assertEquals(Math.round(weather.getCurrently().getTemperature()), Long.parseLong(text(home, R.id.tvTemperature)));
        assertTrue(WeatherFormatter.isFahrenheit(context));
    }

    @Test
    public void menuItemsStartTheirScreens() throws Exception {
        MainActivity activity = launchWith();
        click(activity, R.id.llWeatherRadar);
        assertEquals(RadarActivity.class.getName(), started(activity).getComponent().getClassName());
        click(activity, R.id.ll_weather_widgets);
        assertEquals(AppWidgetsGuideActivity.class.getName(), started(activity).getComponent().getClassName());
        click(activity, R.id.llRate);
        // Rate opens a store details link for this app's package.
        assertTrue(started(activity).getDataString().contains("details?id=" + context.getPackageName()));
        click(activity, R.id.llShare);
        assertEquals(Intent.ACTION_SEND, started(activity).getAction());
        // More Apps needs KEY_MORE_APPS to be filled asynchronously first. Clicking before that
        // would find the value empty.
        StandInRule.await(() -> !SharedPreference.getString(context, "KEY_MORE_APPS", "").isEmpty());
        click(activity, R.id.llMoreApp);
        assertEquals("market://search?q=pub:Weather%20Forecast%20Apps", started(activity).getDataString());
        click(activity, R.id.ll_get_full_version);
        // The full-version link must name this package with a ".pro" suffix.
        assertTrue(started(activity).getDataString().contains(context.getPackageName() + ".pro"));
        click(activity, R.id.ll_report_problem);
        assertEquals(Intent.ACTION_SENDTO, started(activity).getAction());
    }

    @Test
    public void theChosenLanguageIsAppliedAndTheAppRestarts() throws Exception {
        MainActivity activity = launchWith();
        click(activity, R.id.ll_languages_settings);
        // The test waits until the latest dialog is a MaterialDialog and its items are loaded.
        StandInRule.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ((MaterialDialog) ShadowDialog.getLatestDialog()).getItems() != null);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // French's name in French is matched against the items, ignoring case. If no item matches,
        // no index is selected and the assert below fails.
        String french = new Locale("fr").getDisplayName(new Locale("fr"));
        for (int i = 0; i < dialog.getItems().size(); i++) {
            if (dialog.getItems().get(i).toString().equalsIgnoreCase(french)) dialog.setSelectedIndex(i);
        }
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("fr", ApiKeyProvider.getLanguage(context));
        // The restart comes after a delay, so three seconds of looper time pass before the test
        // looks for it. The new MainActivity intent must carry FLAG_ACTIVITY_CLEAR_TASK.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The language is reset to "auto" so the stored choice does not carry into other tests.
        ApiKeyProvider.setLanguage(context, "auto");
    }

    @Test
    public void lockScreenAsksTheOverlayPermissionAndMainHandlesTheResult() throws Exception {
        MainActivity activity = launchWith();
        ToggleButton lock = activity.findViewById(R.id.tg_lock_screen);
        // Turning the toggle on first asks for the overlay permission with request code 1102. The
        // setting must not be enabled yet.
        lock.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1102, request.requestCode);
        assertFalse(PreferenceHelper.isLockScreenEnable(context));
        // The permission is granted before the result is delivered, so MainActivity's result
        // handling enables the setting and checks the toggle.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(PreferenceHelper.isLockScreenEnable(context));
        assertTrue(lock.isChecked());
    }

    @Test
    public void togglesAreStoredAndShownWhenTheDrawerOpensAgain() throws Exception {
        MainActivity activity = launchWith();
        // Daily news is turned off first so the click below turns it on. The one-second idle lets
        // posted work run before the toggles are clicked.
        WeatherNewsHelper.setEnabled(context, false);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(activity, R.id.tg_alarm);
        click(activity, R.id.tg_notifi_ongoing);
        click(activity, R.id.tg_dark_background);
        click(activity, R.id.tg_share_location_data);
        click(activity, R.id.tg_daily_weather_news);
        // The daily notification flag is stored as the string "true", not as a boolean.
        assertEquals("true", PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context));
        assertTrue(WeatherFormatter.isOngoingNotificationEnabled(context));
        assertTrue(PreferenceHelper.isShareLocationData(context));
        assertTrue(WeatherNewsHelper.isEnabled(context));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_dark_background).getVisibility());

        // Turning daily news off opens a MaterialDialog. Its negative button must still turn the
        // news off.
        click(activity, R.id.tg_daily_weather_news);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(WeatherNewsHelper.isEnabled(context));
        click(activity, R.id.tg_dark_background);
        assertEquals(View.GONE, activity.findViewById(R.id.iv_dark_background).getVisibility());

        // A second activity built from scratch reads the stored preferences, so its toggles must
        // show the saved states.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((ToggleButton) again.findViewById(R.id.tg_alarm)).isChecked());
        assertTrue(((ToggleButton) again.findViewById(R.id.tg_notifi_ongoing)).isChecked());
        assertTrue(((ToggleButton) again.findViewById(R.id.tg_share_location_data)).isChecked());
        assertFalse(((ToggleButton) again.findViewById(R.id.tg_daily_weather_news)).isChecked());
        assertFalse(((ToggleButton) again.findViewById(R.id.tg_dark_background)).isChecked());
        // The default passed is true, so this holds only if false was actually stored for the dark
        // background.
        assertTrue(SharedPreference.getBoolean(context, "KEY_DARK_BACKGROUND_ENABLE", true) == false);
    }
}
