/*
 * Opens the "more days" list from the home screen. It checks that the list covers home, locks the
 * drawer and shows eight days, in Celsius by default and in whole Fahrenheit once that setting is
 * on, and that back returns to home. A second test gives the list adapter days whose moonPhase is
 * missing or empty.
 */
package com.weather.forecast.weatherchannel.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import com.MPL.DriftRacerMPLTournament.R;
import com.google.gson.Gson;
import com.weather.forecast.weatherchannel.MainActivity;
import com.weather.forecast.weatherchannel.lockscreen.ForecastListAdapter;
import com.weather.forecast.weatherchannel.models.weather.DataDay;
import com.weather.forecast.weatherchannel.weather.ForecastType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import standin.StandInRule;

import static com.weather.forecast.weatherchannel.fragments.DetailScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DailyListFragmentTest {
    @Rule
    public StandInRule relay = new StandInRule();

    @Test
    public void moreDaysListsTheDaysInTheChosenUnitAndBackReturnsHome() throws Exception {
        MainActivity activity = openHome();
        DataDay today = forecast().getDaily().getData().get(0);

        Fragment list = open(activity, R.id.llMoreDay);
        assertTrue(list instanceof DailyListFragment && coversHome(list));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLock(activity));
        assertEquals(8, ((ListView) activity.findViewById(R.id.lvDay)).getAdapter().getCount());
        View row = row(activity, R.id.lvDay, 0);
        // The default display is Celsius, so the row must match the Fahrenheit value after
        // conversion and rounding by celsius.
        assertEquals(String.valueOf(celsius(today.getTemperatureMax())), text(row, R.id.tvMaxTemperature));
        assertEquals(String.valueOf(celsius(today.getTemperatureMin())), text(row, R.id.tvMinTemperature));

        back(activity);
        // Back removes the list from the container and unlocks the drawer again, without closing
        // the activity.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawerLock(activity));
        assertTrue(!activity.isFinishing());

        // The setting changes while home stays open, so reopening the list must read it again and
        // show the rounded raw values.
        setting("KEY_TEMPERATURE_F", true);
        open(activity, R.id.llMoreDay);
        row = row(activity, R.id.lvDay, 0);
        assertEquals(String.valueOf(Math.round(today.getTemperatureMax())), text(row, R.id.tvMaxTemperature));
        assertEquals(String.valueOf(Math.round(today.getTemperatureMin())), text(row, R.id.tvMinTemperature));
    }

    @Test
    public void aDayWithoutMoonPhaseStillShowsItsRow() {
        ArrayList<Object> days = new ArrayList<>(Arrays.asList(new Gson().fromJson("[{\"time\":1700000000,\"temperatureMax\":86,"
                + "\"temperatureMin\":68},{\"time\":1700086400,\"temperatureMax\":86,\"temperatureMin\":68,\"moonPhase\":\"\"}]", DataDay[].class)));
        ListView list = new ListView(app());
        // Built directly, without an activity, so neither the home screen nor a forecast fetch is
        // needed.
        ForecastListAdapter adapter = new ForecastListAdapter(app(), null, days, "UTC", 0, ForecastType.DAILY, false, false);
        for (int i = 0; i < days.size(); i++)
            assertEquals("30", text(adapter.getView(i, null, list), R.id.tvMaxTemperature));
    }
}
