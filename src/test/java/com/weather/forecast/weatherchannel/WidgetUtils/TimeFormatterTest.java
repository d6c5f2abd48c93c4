/*
 * Checks clock and date text shifted by a location's offset or zone, with the date pattern taken
 * from the locale or from the "DATE_FORMAT" preference.
 */
package com.weather.forecast.weatherchannel.WidgetUtils;

import android.content.Context;

import com.utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class TimeFormatterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Noon UTC in epoch milliseconds: adding 7 hours gives 19:00, and subtracting 5 gives 07:00
     * AM.
     */
    private static final long NOON_UTC = 1577880000000L;

    @Test
    public void timeShiftedByLocationOffset() {
        assertEquals("19:00", TimeFormatter.formatTime(NOON_UTC, 7 * 3600000, "HH:mm"));
        assertEquals("07:00 AM", TimeFormatter.formatTime(NOON_UTC, -5 * 3600000, "hh:mm a"));
    }

    @Test
    public void dateUsesLocationZoneAndDetectedDatePattern() {
        assertEquals("Wed, 01/01/2020", TimeFormatter.formatDate(context, NOON_UTC, "America/New_York"));
        SharedPreference.setString(context, "DATE_FORMAT", "dd.MM.yyyy");
        // Kiritimati is 14 hours ahead of UTC, so noon becomes 02:00 the next day and both weekday
        // and day move forward by one; formatLocalDate with a 14-hour offset must agree.
        assertEquals("Thu, 02.01.2020", TimeFormatter.formatDate(context, NOON_UTC, "Pacific/Kiritimati"));
        assertEquals("Thu, 02.01.2020", TimeFormatter.formatLocalDate(context, NOON_UTC, 14 * 3600000));
    }
}
