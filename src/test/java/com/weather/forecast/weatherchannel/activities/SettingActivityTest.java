/*
 * Drives the first-run settings screen. Toggles and the wind speed dialog save the units. Done
 * opens the main screen and records that setup is complete, so a later launch goes straight there.
 * On start, an IP lookup picks the units for the detected country.
 */
package com.weather.forecast.weatherchannel.activities;

import android.content.Intent;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.MPL.DriftRacerMPLTournament.R;
import com.afollestad.materialdialogs.MaterialDialog;
import com.utility.SharedPreference;
import com.weather.forecast.weatherchannel.MainActivity;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Rule
    public StandInRule relay = new StandInRule();

    @Test
    public void doneSavesTheChoicesAndOpensMain() throws Exception {
        // setup() takes the activity through create, start and resume, so its views and listeners
        // exist.
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((ToggleButton) activity.findViewById(R.id.tgTemperature_setting)).setChecked(true);
        ((ToggleButton) activity.findViewById(R.id.tg_format_time_setting)).setChecked(true);
        ((ToggleButton) activity.findViewById(R.id.tgNotifi_settings)).setChecked(true);
        activity.findViewById(R.id.rl_wind_speed_format).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog lists five speed units, and the third one stores "Ms".
        assertEquals(5, dialog.getItems().size());
        // The dialog's RecyclerView has no child rows until it is measured and laid out, so
        // without this getChildAt(2) would have nothing to click.
        dialog.getRecyclerView().measure(0, 0);
        dialog.getRecyclerView().layout(0, 0, 800, 1600);
        dialog.getRecyclerView().getChildAt(2).performClick();
        // The choice is saved as soon as it is tapped, before Done, and the label shows the
        // matching string.
        assertEquals("Ms", SharedPreference.getString(activity, "WIND_SPEED_UNIT", ""));
        assertEquals(activity.getString(R.string.distance_ms), ((TextView) activity.findViewById(R.id.tv_wind_speed_format)).getText().toString());

        activity.findViewById(R.id.tvDone).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Done stores each toggle as the string "true", and KEY_REMEMBER is the flag the next
        // launch checks.
        assertEquals("true", PreferenceHelper.getStringKey("KEY_REMEMBER", activity));
        assertEquals("true", PreferenceHelper.getStringKey("KEY_TEMPERATURE_F", activity));
        assertEquals("true", PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", activity));
        assertEquals("true", PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", activity));
    }

    @Test
    public void theNextLaunchGoesStraightToMain() {
        // Built without setup only to get a Context for writing the preference before the real
        // launch.
        SettingActivity first = Robolectric.buildActivity(SettingActivity.class).get();
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", first);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class,
                new Intent().putExtra("KEY_LOCATION_WIDGET", "London")).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The widget location extra is passed on to the main screen unchanged.
        assertEquals("London", next.getStringExtra("KEY_LOCATION_WIDGET"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theIpLocationIsStoredAndSetsUnitsForTheCountry() throws Exception {
        // The property is set only around the server restart and cleared before the activity
        // starts; the new server's address goes into "weather.standin".
        System.setProperty("standin.city", "New York");
        relay.server.stop();
        relay.server = standin.StandInServer.start(0);
        System.setProperty("weather.standin", relay.server.url());
        System.clearProperty("standin.city");
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ToggleButton temperature = activity.findViewById(R.id.tgTemperature_setting);
        // The lookup completes asynchronously, so the test waits for the temperature toggle to
        // turn on before checking the speed unit and the stored address.
        StandInRule.await(temperature::isChecked);
        assertEquals("Mph", SharedPreference.getString(activity, "WIND_SPEED_UNIT", ""));
        assertEquals("New York,United States", com.weather.forecast.weatherchannel.database.ApplicationModules.getCurrentAddress(activity).getFormatted_address());
    }
}
