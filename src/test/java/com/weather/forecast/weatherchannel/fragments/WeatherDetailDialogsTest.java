/*
 * Robolectric tests for the weather detail dialogs. They are opened from the home page, from list
 * rows, or by calling WeatherDetailDialogs.showHourlyDialog directly. Expected texts are built
 * from the same forecast the screens use. Temperatures go through celsius, wind goes from miles
 * per hour to km/h, precipitation from inches to millimetres, and pressure from mbar to inHg when
 * the unit preference asks for it. The last two tests reuse one WeatherDetailDialogs instance
 * across calls. They check that a missing moon phase leaves that field empty, and that an hour
 * shown after a day still shows its temperature.
 */
package com.weather.forecast.weatherchannel.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.MPL.DriftRacerMPLTournament.R;
import com.utility.SharedPreference;
import com.weather.forecast.weatherchannel.MainActivity;
import com.weather.forecast.weatherchannel.models.weather.Currently;
import com.weather.forecast.weatherchannel.models.weather.DataDay;
import com.weather.forecast.weatherchannel.models.weather.DataHour;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.DecimalFormat;

import standin.StandInRule;

import static com.weather.forecast.weatherchannel.fragments.DetailScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WeatherDetailDialogsTest {
    @Rule
    public StandInRule relay = new StandInRule();

    /**
     * Clicks the view, then idles the looper so the dialog is shown. Returns the latest dialog
     * only after asserting it is showing.
     */
    private static Dialog tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Builds the label text followed by ": ", the prefix every detail line in the full dialog
     * uses.
     */
    private static String caption(int label) {
        return app().getString(label) + ": ";
    }

    /**
     * Turns a probability fraction string into a whole percent by truncating, not rounding. For
     * example "0.5" gives 50.0 and so "50%". The app must convert the same way for the asserts to
     * match.
     */
    private static String percent(String fraction) {
        return (int) (Float.parseFloat(fraction) * 100f) + "%";
    }

    @Test
    public void currentConditionsShowTheChanceOfRainAndTheWindApart() throws Exception {
        MainActivity activity = openHome();
        Currently now = forecast().getCurrently();

        Dialog dialog = tap(activity, R.id.tv_detail_currently);
        // Expects some bracketed text, a space and the percent, and nothing else around them.
        assertTrue(text(dialog, R.id.tv_rain_probability).matches("\\(.+\\) " + percent(now.getPrecipProbability())));
        // Wind speed in mph times 1.609344, rounded, then " km/h, " and one token with no spaces.
        // For example 10 mph gives 16.09, shown as "16 km/h, ...".
        assertTrue(text(dialog, R.id.tvWind).matches(Math.round(now.getWindSpeed() * 1.609344) + " km/h, \\S+"));
        assertEquals(celsius(now.getTemperature()), Long.parseLong(text(dialog, R.id.tvTemperature)));
        assertEquals("C", text(dialog, R.id.tvTypeTemperature));
    }

    @Test
    public void fullDetailsFollowThePrecipitationAndPressureUnits() throws Exception {
        MainActivity activity = openHome();
        WeatherEntity weather = forecast();
        Currently now = weather.getCurrently();
        DataDay today = weather.getDaily().getData().get(0);
        // Drops trailing zeros and keeps at most six decimals. For example 0.01 inch times 25.4
        // gives "0.254", and 0 gives "0".
        DecimalFormat decimals = new DecimalFormat("#0.######");

        Dialog dialog = tap(activity, R.id.tv_detail_weather_detail);
        assertEquals(caption(R.string.lbl_humidity) + Math.round(now.getHumidity() * 100) + "%", text(dialog, R.id.tvHumidity));
        assertTrue(text(dialog, R.id.tv_chance_of_rain).matches(caption(R.string.lbl_chance_of_rain) + "\\(.+\\) " + percent(now.getPrecipProbability())));
        assertEquals(caption(R.string.lbl_precipitation) + decimals.format(now.getPrecipIntensity() * 25.4) + " mm", text(dialog, R.id.tvPrecipitation));
        assertEquals(caption(R.string.lbl_feels_like) + celsius(now.getApparentTemperature()), text(dialog, R.id.tvWillHome));
        assertEquals(caption(R.string.lbl_dew_point) + celsius(now.getDewPoint()), text(dialog, R.id.tvDewPoint));
        assertEquals(caption(R.string.lbl_cloud_cover) + Math.round(now.getCloudCover() * 100) + "%", text(dialog, R.id.tvCloudCover));
        // The UV index is truncated to an int and followed by " (". The text after that is not
        // checked.
        assertTrue(text(dialog, R.id.tv_uv_index).startsWith(caption(R.string.lbl_uv_index) + (int) now.getUvIndex() + " ("));
        assertEquals(caption(R.string.lbl_pressure) + Math.round(now.getPressure()) + " mbar", text(dialog, R.id.tvPressure));
        // Sunrise and sunset come from today's daily entry and are formatted in the forecast's
        // timezone.
        assertEquals(caption(R.string.lbl_sunrise) + clock(today.getSunriseTime(), weather.getTimezone(), "HH:mm"), text(dialog, R.id.tvSunrise));
        assertEquals(caption(R.string.lbl_sunset) + clock(today.getSunsetTime(), weather.getTimezone(), "HH:mm"), text(dialog, R.id.tvSunset));
        assertTrue(text(dialog, R.id.tv_moon_phases).matches(caption(R.string.lbl_moon) + "\\w.*"));

        // The units are changed while the dialog is open, so it is dismissed and reopened to read
        // them again.
        SharedPreference.setString(app(), "PRECIPITATION_UNIT", "in");
        SharedPreference.setString(app(), "PRESSURE_UNIT", "inHg");
        dialog.dismiss();
        dialog = tap(activity, R.id.tv_detail_weather_detail);
        assertEquals(caption(R.string.lbl_precipitation) + decimals.format(now.getPrecipIntensity()) + " in", text(dialog, R.id.tvPrecipitation));
        // Pressure is converted with 0.02953 and shown with two decimals. For example 1013.2 mbar
        // gives 29.9198, shown as "29.92 inHg". String.format uses the default locale for the
        // decimal sign.
        assertEquals(caption(R.string.lbl_pressure) + String.format("%.2f", now.getPressure() * 0.02953) + " inHg", text(dialog, R.id.tvPressure));
    }

    @Test
    public void listRowsOpenTheirDayAndHourDialogs() throws Exception {
        MainActivity activity = openHome();
        WeatherEntity weather = forecast();
        DataDay day = weather.getDaily().getData().get(1);
        DataHour hour = weather.getHourly().getData().get(2);
        // Set before either list is opened, so both the day and the hour dialog must show inHg.
        SharedPreference.setString(app(), "PRESSURE_UNIT", "inHg");

        open(activity, R.id.llMoreDay);
        // The detail button on day row 1 opens the dialog for daily entry 1.
        row(activity, R.id.lvDay, 1).findViewById(R.id.tv_detail_weather_item).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(String.valueOf(celsius(day.getTemperatureMax())), text(dialog, R.id.tvMaxTemperature));
        assertTrue(text(dialog, R.id.tv_chance_of_rain).endsWith(" " + percent(day.getPrecipProbability())));
        assertEquals(String.format("%.2f", day.getPressure() * 0.02953) + " inHg", text(dialog, R.id.tvPressure));

        back(activity);
        open(activity, R.id.llMoreHour);
        row(activity, R.id.lvHour, 2).findViewById(R.id.tv_detail_weather_item).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(String.valueOf(celsius(hour.getTemperature())), text(dialog, R.id.tvTemperature));
        assertEquals(clock(hour.getTime(), weather.getTimezone(), "HH:mm"), text(dialog, R.id.tvTimeHour));
        assertEquals(String.format("%.2f", hour.getPressure() * 0.02953) + " inHg", text(dialog, R.id.tvPressure));
    }

    @Test
    public void aDayOrHourWithoutMoonPhaseOpensWithTheMoonPhaseEmpty() throws Exception {
        WeatherDetailDialogs dialogs = new WeatherDetailDialogs();
        MainActivity activity = openHome();
        // A Gson round trip copies day 1 without its moonPhase entry, so that field is left at its
        // default in the copy.
        com.google.gson.JsonObject json = new com.google.gson.Gson().toJsonTree(forecast().getDaily().getData().get(1)).getAsJsonObject();
        json.remove("moonPhase");
        DataDay day = new com.google.gson.Gson().fromJson(json, DataDay.class);
        DataHour hour = forecast().getHourly().getData().get(2);

        // A complete day is shown and dismissed first, so the next call must clear the moon phase
        // text rather than keep the earlier one.
        dialogs.showHourlyDialog(activity, forecast().getDaily().getData().get(0), null, 0, forecast().getTimezone(), null);
        ShadowDialog.getLatestDialog().dismiss();
        dialogs.showHourlyDialog(activity, day, null, 0, forecast().getTimezone(), null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", text(ShadowDialog.getLatestDialog(), R.id.tv_moon_phases));
        // For an hour, the moon phase comes from the last argument. A real value is shown first,
        // then "" must leave the field empty.
        dialogs.showHourlyDialog(activity, null, hour, 0, forecast().getTimezone(), forecast().getDaily().getData().get(0).getMoonPhase());
        ShadowDialog.getLatestDialog().dismiss();
        dialogs.showHourlyDialog(activity, null, hour, 0, forecast().getTimezone(), "");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", text(ShadowDialog.getLatestDialog(), R.id.tv_moon_phases));
    }

    @Test
    public void anHourAfterADayOnTheSameDialogsShowsItsTemperature() throws Exception {
        WeatherDetailDialogs dialogs = new WeatherDetailDialogs();
        MainActivity activity = openHome();
        DataDay day = forecast().getDaily().getData().get(1);
        DataHour hour = forecast().getHourly().getData().get(2);

        // The day is shown first on the same instance. The hour dialog that follows must still
        // have tvTemperature visible and filled.
        dialogs.showHourlyDialog(activity, day, null, 0, forecast().getTimezone(), day.getMoonPhase());
        ShadowDialog.getLatestDialog().dismiss();
        dialogs.showHourlyDialog(activity, null, hour, 0, forecast().getTimezone(), day.getMoonPhase());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tvTemperature).getVisibility());
        assertEquals(String.valueOf(celsius(hour.getTemperature())), text(dialog, R.id.tvTemperature));
    }
}
