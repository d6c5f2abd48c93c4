/*
 * Checks the "more hours" list opened from llMoreHour. The list must cover the home screen and
 * hold 49 rows. Row 5 must show its time in the forecast's timezone rather than the JVM default,
 * and must switch to a 12-hour clock once KEY_FORMAT_TIME_12H is set. The default zone is forced
 * to America/Los_Angeles so that a list using the default zone would fail, and restoreZone puts
 * the original zone back after the test.
 */
package com.weather.forecast.weatherchannel.fragments;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.MPL.DriftRacerMPLTournament.R;
import com.weather.forecast.weatherchannel.MainActivity;
import com.weather.forecast.weatherchannel.models.weather.DataHour;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import standin.StandInRule;

import static com.weather.forecast.weatherchannel.fragments.DetailScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HourlyDayFragmentTest {
    @Rule
    public StandInRule relay = new StandInRule();
    /**
     * Captured when the test instance is built, before the test changes the default, so
     * restoreZone can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void moreHoursListsTheHoursInTheForecastZoneAndChosenClock() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        MainActivity activity = openHome();
        WeatherEntity weather = forecast();
        DataHour later = weather.getHourly().getData().get(5);

        Fragment list = open(activity, R.id.llMoreHour);
        assertTrue(list instanceof HourlyDayFragment && coversHome(list));
        assertEquals(49, ((ListView) activity.findViewById(R.id.lvHour)).getAdapter().getCount());
        assertEquals(clock(later.getTime(), weather.getTimezone(), "HH:mm"), text(row(activity, R.id.lvHour, 5), R.id.tvTimeHour));

        back(activity);
        // The setting is changed while the list is closed, and the list is reopened so its rows
        // are built with the 12-hour pattern.
        setting("KEY_FORMAT_TIME_12H", true);
        open(activity, R.id.llMoreHour);
        assertEquals(clock(later.getTime(), weather.getTimezone(), "hh:mm a"), text(row(activity, R.id.lvHour, 5), R.id.tvTimeHour));
    }
}
