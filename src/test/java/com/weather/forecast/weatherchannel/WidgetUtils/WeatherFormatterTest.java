/*
 * Covers the static helpers used by screens and widgets. These include unit conversions,
 * unit-aware pressure and wind text, wind direction, UV level, precipitation type, moon phase,
 * icons, translated summaries, search normalization, request encoding, response decoding, forecast
 * parsing, unit settings and widget refresh broadcasts. Unit preferences are written through
 * SharedPreference or PreferenceHelper, using the keys the settings screen writes. Each assertion
 * after a write must see the new value.
 */
package com.weather.forecast.weatherchannel.WidgetUtils;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.MPL.DriftRacerMPLTournament.R;
import com.utility.SharedPreference;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;
import com.weather.forecast.weatherchannel.widgets.WidgetProvider_4x2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherFormatterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void unitConversions() {
        // 212 °F minus 32 is 180, and 180 times 5/9 is 100; -40 is the point where both scales
        // agree.
        assertEquals(100, WeatherFormatter.fahrenheitToCelsius(212), 1e-9);
        assertEquals(-40, WeatherFormatter.fahrenheitToCelsius(-40), 1e-9);
        assertEquals(25.4, WeatherFormatter.inchToMillimeter(1), 1e-9);
        // At about 1.609 km per mile, 10 mph is 16.09 km/h; the other speed units are checked to
        // two decimals.
        assertEquals(16.09, WeatherFormatter.mphToKmh(10), 0.01);
        assertEquals(4.47, WeatherFormatter.mphToMs(10), 0.01);
        assertEquals(8.69, WeatherFormatter.mphToKnot(10), 0.01);
        assertEquals(14.67, WeatherFormatter.mphToFts(10), 0.01);
        // Standard sea-level pressure of 1013.25 mbar must come out as 760 mmHg and 29.92 inHg.
        assertEquals(760, WeatherFormatter.mbarToMmHg(1013.25), 0.1);
        assertEquals(29.92, WeatherFormatter.mbarToInHg(1013.25), 0.01);
    }

    @Test
    public void pressureFollowsChosenUnit() {
        // With no preference set the unit is mbar; mbar, mmHg and hPa show whole numbers, while
        // inHg keeps two decimals.
        assertEquals("1013 mbar", WeatherFormatter.formatPressure(context, 1013.25));
        SharedPreference.setString(context, "PRESSURE_UNIT", "mmHg");
        assertEquals("760 mmHg", WeatherFormatter.formatPressure(context, 1013.25));
        SharedPreference.setString(context, "PRESSURE_UNIT", "inHg");
        assertEquals("29.92 inHg", WeatherFormatter.formatPressure(context, 1013.25));
        SharedPreference.setString(context, "PRESSURE_UNIT", "hPa");
        assertEquals("1013 hPa", WeatherFormatter.formatPressure(context, 1013.25));
    }

    @Test
    public void windSpeedFollowsChosenUnit() {
        // The default unit is km/h; 16.09 shows as "16" and 8.69 knots as "9", so values are
        // rounded rather than cut off.
        assertEquals("16 km/h", WeatherFormatter.formatWindSpeed(context, 10));
        SharedPreference.setString(context, "WIND_SPEED_UNIT", "Mph");
        assertEquals("10 mph", WeatherFormatter.formatWindSpeed(context, 10));
        SharedPreference.setString(context, "WIND_SPEED_UNIT", "Knot");
        assertEquals("9 knot", WeatherFormatter.formatWindSpeed(context, 10));
    }

    @Test
    public void windDirectionUsesSixteenPoints() {
        // Sixteen points give 22.5-degree sectors centred on each name, so 355 falls back into N,
        // 68 lies in ENE (56.25 to 78.75), and 225 is exactly SW.
        assertEquals("N", WeatherFormatter.getWindDirection(0, context));
        assertEquals("N", WeatherFormatter.getWindDirection(355, context));
        assertEquals("ENE", WeatherFormatter.getWindDirection(68, context));
        assertEquals("SW", WeatherFormatter.getWindDirection(225, context));
    }

    @Test
    public void uvIndexLevels() {
        // 3 starts Moderate, 8 Very high and 11 Extreme, so 2.9 is still Low and 7.9 still High;
        // the text form shows 6.4 as the whole number 6 with its level.
        assertEquals("Low", WeatherFormatter.getUvIndexLevel(context, 2.9));
        assertEquals("Moderate", WeatherFormatter.getUvIndexLevel(context, 3));
        assertEquals("High", WeatherFormatter.getUvIndexLevel(context, 7.9));
        assertEquals("Very high", WeatherFormatter.getUvIndexLevel(context, 8));
        assertEquals("Extreme", WeatherFormatter.getUvIndexLevel(context, 11));
        assertEquals("6 (High)", WeatherFormatter.getUvIndexText(context, 6.4));
    }

    @Test
    public void precipTypeDefaultsToRain() {
        assertEquals("Rain", WeatherFormatter.getPrecipTypeText(context, null));
        assertEquals("Snow", WeatherFormatter.getPrecipTypeText(context, "snow"));
        assertEquals("Sleet", WeatherFormatter.getPrecipTypeText(context, "sleet"));
    }

    @Test
    public void moonPhaseWrapsToNewMoon() {
        // Phases close to 1 wrap around to a new moon, so 0.97 gets the new-moon name and icon.
        assertEquals("New moon", WeatherFormatter.getMoonPhaseName(0.97, context));
        assertEquals("First quarter", WeatherFormatter.getMoonPhaseName(0.25, context));
        assertEquals("Full moon", WeatherFormatter.getMoonPhaseName(0.5, context));
        assertEquals(R.drawable.ic_moon_full, WeatherFormatter.getMoonPhaseIcon(0.5));
        assertEquals(R.drawable.ic_moon_new, WeatherFormatter.getMoonPhaseIcon(0.97));
    }

    @Test
    public void iconForSummary() {
        assertEquals(R.drawable.ic_rain_weather, WeatherFormatter.getWeatherIcon("rain"));
        // An unknown name such as "tornado" falls back to the cloudy drawable; in the
        // three-argument form, the boolean switches the same summary between the humidity and wind
        // drawables.
        assertEquals(R.drawable.ic_cloudy_max, WeatherFormatter.getWeatherIcon("tornado"));
        assertEquals(R.drawable.humidity, WeatherFormatter.getWeatherIcon("Humid and Windy", "wind", true));
        assertEquals(R.drawable.ic_wind_weather, WeatherFormatter.getWeatherIcon("Humid and Windy", "wind", false));
    }

    @Test
    @Config(qualifiers = "vi")
    public void summaryIsTranslated() {
        // Text that has a translation is replaced by it; text without one, such as "Dangerous
        // Storm", comes back unchanged.
        assertEquals("Mưa nhỏ", WeatherFormatter.getSummaryText("Light Rain", context));
        assertEquals("Dangerous Storm", WeatherFormatter.getSummaryText("Dangerous Storm", context));
    }

    @Test
    public void searchNamesAndQueriesNormalizeAlike() {
        // Accents are stripped, Đ becomes d, hyphens become spaces, outer spaces are trimmed and
        // inner runs collapse, so stored names and typed queries compare equal.
        assertEquals("ha noi", WeatherFormatter.normalizeText("Hà Nội"));
        assertEquals("da nang", WeatherFormatter.normalizeText("  ĐÀ-NẴNG "));
        assertEquals(WeatherFormatter.normalizeText("São Paulo"), WeatherFormatter.normalizeText("sao  paulo"));
    }

    @Test
    public void relayEncodingRoundTrip() {
        // The encoded form must contain none of + / = & ?, the characters that would split or
        // alter a query value; a Base64 reply decodes to its text, and malformed input gives null.
        String encoded = WeatherFormatter.encodeParam("version=1&type=2&request=https://x/y?a=b+c");
        assertFalse(encoded.matches(".*[+/=&?].*"));
        String reply = android.util.Base64.encodeToString("{\"ok\":1}".getBytes(), android.util.Base64.DEFAULT);
        assertEquals("{\"ok\":1}", WeatherFormatter.decodeResponse(reply));
        assertNull(WeatherFormatter.decodeResponse("not base64!"));
    }

    @Test
    public void parseWeather() {
        WeatherEntity entity = WeatherFormatter.parseWeather("{\"timezone\":\"Asia/Ho_Chi_Minh\",\"currently\":{\"temperature\":86.5,\"icon\":\"rain\"}}");
        assertEquals("Asia/Ho_Chi_Minh", entity.getTimezone());
        assertEquals(86.5, entity.getCurrently().getTemperature(), 1e-9);
        // Input that is not JSON, such as an HTML page, gives null instead of an entity.
        assertNull(WeatherFormatter.parseWeather("<html>"));
    }

    @Test
    public void unitSettingsAsSettingsScreenWritesThem() {
        // Celsius is the default; the flags are stored as the string "true", not as booleans.
        assertFalse(WeatherFormatter.isFahrenheit(context));
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE_F", "true", context);
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", context);
        assertTrue(WeatherFormatter.isFahrenheit(context));
        assertTrue(WeatherFormatter.is12HourFormat(context));
    }

    @Test
    public void widgetRefreshReachesPlacedWidgets() {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ComponentName provider = new ComponentName(context, WidgetProvider_4x2.class);
        assertFalse(WeatherFormatter.isWidgetServiceEnabled(context));
        // Binding widget id 7 to the 4x2 provider is what makes a widget count as placed.
        shadowOf(manager).bindAppWidgetId(7, provider);
        assertTrue(WeatherFormatter.isWidgetServiceEnabled(context));
        WeatherFormatter.updateWidgets(context);
        Intent sent = null;
        // Of all the broadcasts sent, the last one aimed at the provider is kept; it must be an
        // update that carries exactly the placed id.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (provider.equals(intent.getComponent())) sent = intent;
        }
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, sent.getAction());
        assertArrayEquals(new int[]{7}, sent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
    }
}
