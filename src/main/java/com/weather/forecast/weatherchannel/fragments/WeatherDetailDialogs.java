/*
 * Builds and shows three weather detail pop-ups: current conditions with the day's range, extra
 * current readings with today's sun and moon data, and a view of a single day or a single hour.
 * Each show method inflates its layout once, caches the child views in fields, and on later calls
 * refills those same views before putting them in a new Dialog. Unconverted values get the labels
 * F, unit_in, distance_mi and unit_mbar. Every call converts them for display, using unit choices
 * read fresh from SharedPreference and PreferenceHelper. isFahrenheit and is12HourFormat hold the
 * shared temperature and clock preference checks.
 */
package com.weather.forecast.weatherchannel.fragments;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MPL.DriftRacerMPLTournament.R;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.WidgetUtils.TimeFormatter;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;
import com.weather.forecast.weatherchannel.models.Precipitation;
import com.weather.forecast.weatherchannel.models.Pressure;
import com.weather.forecast.weatherchannel.models.WindSpeed;
import com.weather.forecast.weatherchannel.models.weather.Currently;
import com.weather.forecast.weatherchannel.models.weather.DataDay;
import com.weather.forecast.weatherchannel.models.weather.DataHour;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;

import java.text.DecimalFormat;

/**
 * Holds one reusable view tree per dialog kind. The cached views keep the Context that first
 * inflated them, even when a later call passes a different one.
 */
public class WeatherDetailDialogs {
    /**
     * Views of the current-conditions layout. They are looked up once, when currentlyView is first
     * inflated, and rewritten on every showCurrentlyDialog call.
     */
    private TextView summaryText, temperatureUnitText, temperatureText,
            windText, dateText, hourText, minTemperatureText, maxTemperatureText, rainProbabilityText;
    private ImageView summaryIcon, closeButton;
    private View containerView;
    /**
     * Root of the current-conditions layout. It is null until the first showCurrentlyDialog call
     * and is then reused, so later calls skip inflation and the view lookups.
     */
    private View currentlyView;
    /**
     * Views of the detail layout, filled by showWeatherDetailDialog. They are looked up only while
     * weatherDetailView is still null.
     */
    private TextView humidityText, rainChanceText, precipitationText, feelsLikeText, sunriseText, dewPointText, cloudCoverText, uvIndexText, pressureText, sunsetText, moonPhaseText;
    private ImageView weatherIcon, moonIcon, closeWeatherButton;
    /**
     * Cached root for showWeatherDetailDialog. The same instance is moved into each new Dialog.
     */
    private View weatherDetailView;
    /**
     * Views of the day/hour layout. The same views serve both a day and an hour, so each branch of
     * showHourlyDialog sets the visibility of the rows it needs. Text written by an earlier call
     * stays until a later call overwrites it.
     */
    TextView summaryItemText, timeText, dateHourlyText, humidityItemText, rainChanceItemText, precipitationItemText, windSpeedText,
            apparentTemperatureText, dewPointItemText, cloudCoverItemText, pressureItemText, temperatureItemText, maxTemperatureItemText,
            minTemperatureItemText, temperatureUnitItemText, windDirectionText, ozoneText, dayText, uvIndexItemText, moonPhaseItemText;
    ImageView weatherItemIcon;
    LinearLayout temperatureLayout, minMaxTemperatureLayout;
    View closeItemButton;
    /**
     * Cached root for showHourlyDialog, inflated on first use.
     */
    private View hourlyItemView;

    /**
     * Shows current conditions together with the given day's minimum and maximum. offset drives
     * the clock, timezone drives the date line, and dataDay is used only for the temperature
     * range. Any exception while filling views or building the dialog is caught and printed, so no
     * dialog appears and the caller is not told.
     */
    public void showCurrentlyDialog(final Context context, Currently currently, int offset, String timezone, DataDay dataDay) {
        if (currentlyView == null) {
            // With a null root, the layout's top-level layout_ attributes are not applied. Width
            // and height are set on the dialog window further down instead.
            currentlyView = LayoutInflater.from(context)
                    .inflate(R.layout.dialog_detail_currently, null);
            dateText = currentlyView.findViewById(R.id.tvDate);
            hourText = currentlyView.findViewById(R.id.tvHour);
            temperatureText = currentlyView.findViewById(R.id.tvTemperature);
            temperatureUnitText = currentlyView.findViewById(R.id.tvTypeTemperature);
            maxTemperatureText = currentlyView.findViewById(R.id.tvMaxTemperature);
            minTemperatureText = currentlyView.findViewById(R.id.tvMinTemperature);
            rainProbabilityText = currentlyView.findViewById(R.id.tv_rain_probability);
            windText = currentlyView.findViewById(R.id.tvWind);
            summaryText = currentlyView.findViewById(R.id.tvSummary);
            summaryIcon = currentlyView.findViewById(R.id.iv_summary);
            closeButton = currentlyView.findViewById(R.id.iv_close_dialog);
            containerView = currentlyView.findViewById(R.id.rl_dialog_container);
        }
        try {
            // A View can have only one parent, and the cached root may still sit in the previous
            // Dialog's content frame. Detaching it first keeps setContentView from throwing
            // IllegalStateException. removeAllViews empties that old frame completely.
            if (currentlyView.getParent() != null) {
                ((ViewGroup) currentlyView.getParent())
                        .removeAllViews();
            }
            // The icon comes from the icon code. A summary containing the exact, case-sensitive
            // text Humid replaces it with the humidity drawable. A null summary throws here, which
            // ends the call before any dialog is built.
            int imgSummaries = WeatherFormatter.getWeatherIcon(currently.getIcon());
            if (currently.getSummary().contains("Humid")) {
                imgSummaries = R.drawable.humidity;
            }
            summaryIcon.setImageResource(imgSummaries);
            dateText.setText(TimeFormatter.formatDate(context, timezone));
            // The clock pattern follows the 12-hour preference: a quarter past two in the
            // afternoon shows as 14:15 under HH:mm and as 02:15 PM under hh:mm a.
            if (!is12HourFormat(context))
                hourText.setText(TimeFormatter.formatCurrentTime(offset, "HH:mm"));
            else
                hourText.setText(TimeFormatter.formatCurrentTime(offset, "hh:mm a"));
            summaryText.setText(WeatherFormatter.getSummaryText(currently.getSummary(), context));
            // Raw temperatures are shown unconverted under the F label, so they are treated as
            // Fahrenheit, and Celsius is computed from them each time. Math.round of a double
            // returns a long, so 71.6 shows as 72.
            if (isFahrenheit(context)) {
                temperatureText.setText(Math.round(currently.getTemperature()) + "");
                minTemperatureText.setText(Math.round(dataDay.getTemperatureMin()) + "");
                maxTemperatureText.setText(Math.round(dataDay.getTemperatureMax()) + "");
                temperatureUnitText.setText("F");
            } else {
                // single-digit positive Celsius values get a leading zero
                if (Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())) < 10 & Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())) > 0) {
                    temperatureText.setText("0" + Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())));
                } else {
                    temperatureText.setText(Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())) + "");
                }
                minTemperatureText.setText(Math.round(WeatherFormatter.fahrenheitToCelsius(dataDay.getTemperatureMin())) + "");
                maxTemperatureText.setText(Math.round(WeatherFormatter.fahrenheitToCelsius(dataDay.getTemperatureMax())) + "");
                temperatureUnitText.setText("C");
            }
            // Builds the rain line as (type text) N%, where N is the probability string times 100,
            // truncated by the int cast: 0.25 gives 25 and 0.999 gives 99. A null probability
            // counts as 0, and unparsable text also gives 0 through the catch.
            StringBuilder rainProbability = new StringBuilder();
            rainProbability.append("(").append(WeatherFormatter.getPrecipTypeText(context, currently.getPrecipType())).append(")");
            String temp;
            try {
                temp = currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability();
                rainProbability.append(" ").append((int) (Float.parseFloat(temp) * 100f));
            } catch (NumberFormatException nfe) {
                rainProbability.append(" ").append("0");
            }
            rainProbability.append("%");
            rainProbabilityText.setText(rainProbability.toString().trim());
            StringBuilder sb = new StringBuilder();
            // The stored wind unit is read again for each comparison, with km/h as the default
            // when nothing is stored. A value that matches no known unit falls to the last branch,
            // which rounds the raw speed and labels it with distance_mi.
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                sb.append(String.valueOf(Math.round(WeatherFormatter.mphToKmh(currently.getWindSpeed())))).append(" ").append(context.getString(R.string.distance_km));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                sb.append(String.valueOf(Math.round(WeatherFormatter.mphToMs(currently.getWindSpeed())))).append(" ").append(context.getString(R.string.distance_ms));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                sb.append(String.valueOf(Math.round(WeatherFormatter.mphToKnot(currently.getWindSpeed())))).append(" ").append(context.getString(R.string.distance_knot));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                sb.append(String.valueOf(Math.round(WeatherFormatter.mphToFts(currently.getWindSpeed())))).append(" ").append(context.getString(R.string.distance_fts));
            } else {
                sb.append(String.valueOf(Math.round(currently.getWindSpeed()))).append(" ").append(context.getString(R.string.distance_mi));
            }

            // The direction text computed from the bearing is joined after a comma and a space.
            sb.append(", ").append(WeatherFormatter.getWindDirection(currently.getWindBearing(), context));
            windText.setText(sb.toString());
            // A new Dialog is created on every call, while its content view is the shared cached
            // root.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(currentlyView);
            dialog.show();
            // Attributes are copied from the shown window, so only width, height and gravity
            // change: full screen width, the content's height, and centred.
            WindowManager.LayoutParams _params = new WindowManager.LayoutParams();
            _params.copyFrom(dialog.getWindow().getAttributes());
            _params.width = WindowManager.LayoutParams.MATCH_PARENT;
            _params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            _params.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(_params);
            // Rebinding on every call points the shared close button at the newest Dialog. A
            // failing dismiss is logged instead of thrown.
            closeButton.setOnClickListener(v -> {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows extra current readings with text labels, plus sunrise, sunset and moon phase taken
     * from the first entry of weatherEntity's daily data. An exception from any step is logged
     * through DebugLog, and then no dialog is shown. That includes an empty daily list and an
     * unparsable moon phase.
     */
    public void showWeatherDetailDialog(Context context, WeatherEntity weatherEntity, Currently currently, int offset) {
        int imgSummaries;
        if (weatherDetailView == null) {
            weatherDetailView = LayoutInflater.from(context)
                    .inflate(R.layout.dialog_weather_detail, null);
            humidityText = weatherDetailView.findViewById(R.id.tvHumidity);
            rainChanceText = weatherDetailView.findViewById(R.id.tv_chance_of_rain);
            precipitationText = weatherDetailView.findViewById(R.id.tvPrecipitation);
            feelsLikeText = weatherDetailView.findViewById(R.id.tvWillHome);
            sunriseText = weatherDetailView.findViewById(R.id.tvSunrise);
            dewPointText = weatherDetailView.findViewById(R.id.tvDewPoint);
            cloudCoverText = weatherDetailView.findViewById(R.id.tvCloudCover);
            uvIndexText = weatherDetailView.findViewById(R.id.tv_uv_index);
            pressureText = weatherDetailView.findViewById(R.id.tvPressure);
            sunsetText = weatherDetailView.findViewById(R.id.tvSunset);
            moonPhaseText = weatherDetailView.findViewById(R.id.tv_moon_phases);
            weatherIcon = weatherDetailView.findViewById(R.id.ivWeatherHome);
            moonIcon = weatherDetailView.findViewById(R.id.iv_moon_phases);
            closeWeatherButton = weatherDetailView.findViewById(R.id.iv_close_dialog);
        }
        try {
            if (weatherDetailView.getParent() != null) {
                ((ViewGroup) weatherDetailView.getParent())
                        .removeAllViews();
            }

            // Uses the same icon rule as the current-conditions dialog, including the Humid
            // override.
            imgSummaries = WeatherFormatter.getWeatherIcon(currently.getIcon());
            if (currently.getSummary().contains("Humid")) {
                imgSummaries = R.drawable.humidity;
            }
            // Cloud cover and humidity arrive as fractions, which are scaled to percent and
            // rounded: 0.46 shows as 46%.
            cloudCoverText.setText(context.getString(R.string.lbl_cloud_cover) + ": " + String.valueOf(Math.round(currently.getCloudCover() * 100)) + "%");
            weatherIcon.setImageResource(imgSummaries);
            humidityText.setText(context.getString(R.string.lbl_humidity) + ": " + String.valueOf(Math.round(currently.getHumidity() * 100)) + "%");
            // Dew point and feels-like follow the same Fahrenheit-or-Celsius choice as the main
            // temperature, but show no unit letter.
            if (isFahrenheit(context)) {
                dewPointText.setText(context.getString(R.string.lbl_dew_point) + ": " + String.valueOf(Math.round(currently.getDewPoint())));
                feelsLikeText.setText(context.getString(R.string.lbl_feels_like) + ": " + String.valueOf(Math.round(currently.getApparentTemperature())));
            } else {
                dewPointText.setText(context.getString(R.string.lbl_dew_point) + ": " + String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getDewPoint()))));
                feelsLikeText.setText(context.getString(R.string.lbl_feels_like) + ": " + String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getApparentTemperature()))));
            }
            // The pattern keeps up to six decimals, drops trailing zeros and keeps at least one
            // integer digit. So 0.0123 gives 0.0123 and 2.0 gives 2, with separators from the
            // default locale. Millimetres are the default, and the raw value is treated as inches.
            DecimalFormat df = new DecimalFormat("#0.######");
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                precipitationText.setText(context.getString(R.string.lbl_precipitation) + ": " + df.format(WeatherFormatter.inchToMillimeter(currently.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm));
            } else {
                precipitationText.setText(context.getString(R.string.lbl_precipitation) + ": " + df.format(currently.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
            }
            //Pressure
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                // Pressure defaults to mbar. mmHg is rounded to a whole number, and inHg keeps two
                // decimals using the default locale's separator. hPa and mbar both show the
                // rounded raw value and differ only in label. An unknown stored unit is treated
                // like mbar.
                pressureText.setText(context.getString(R.string.lbl_pressure) + ": " + String.valueOf(Math.round(WeatherFormatter.mbarToMmHg(currently
                        .getPressure())))
                        + " " + context.getString(R.string.unit_mmHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                pressureText.setText(context.getString(R.string.lbl_pressure) + ": " + String.format("%.2f", WeatherFormatter.mbarToInHg(currently
                        .getPressure()))
                        + " " + context.getString(R.string.unit_inHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                pressureText.setText(context.getString(R.string.lbl_pressure) + ": " + String.valueOf(Math.round(currently
                        .getPressure()))
                        + " " + context.getString(R.string.unit_hPa));
            } else {
                pressureText.setText(context.getString(R.string.lbl_pressure) + ": " + String.valueOf(Math.round(currently
                        .getPressure()))
                        + " " + context.getString(R.string.unit_mbar));
            }
            // The number is truncated by the int cast, while the level text is computed from the
            // unrounded value. So 6.7 shows as 6 next to the level text for 6.7.
            int uvIndex = (int) currently.getUvIndex();
            String uvIndexDetail = WeatherFormatter.getUvIndexLevel(context, currently.getUvIndex());
            uvIndexText.setText(context.getString(R.string.lbl_uv_index) + ": " + uvIndex + " (" + uvIndexDetail + ")");
            StringBuilder rainProbability = new StringBuilder();
            // Follows the same probability rule as the other rain lines, with the chance-of-rain
            // label in front.
            rainProbability.append(context.getString(R.string.lbl_chance_of_rain)).append(": (").append(WeatherFormatter.getPrecipTypeText(context, currently.getPrecipType())).append(")");
            String temp;
            try {
                temp = currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability();
                rainProbability.append(" ").append((int) (Float.parseFloat(temp) * 100f));
            } catch (NumberFormatException nfe) {
                rainProbability.append(" ").append("0");
            }
            rainProbability.append("%");
            rainChanceText.setText(rainProbability.toString().trim());
            // Only day 0 of the daily data is read; an empty list throws, and the catch below
            // handles it. Times are multiplied by the long 1000L, so the product is computed in
            // long arithmetic.
            if (!is12HourFormat(context)) {
                sunriseText.setText(context.getString(R.string.lbl_sunrise) + ": " + TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L,
                        offset, "HH:mm"));
                sunsetText.setText(context.getString(R.string.lbl_sunset) + ": " + TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L,
                        offset, "HH:mm"));
            } else {
                sunriseText.setText(context.getString(R.string.lbl_sunrise) + ": " + TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L,
                        offset, "hh:mm a"));
                sunsetText.setText(context.getString(R.string.lbl_sunset) + ": " + TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L,
                        offset, "hh:mm a"));
            }
            // The moon phase is stored as text and parsed twice, once for the name and once for
            // the icon. Null or non-numeric text throws, and here that skips the whole dialog,
            // unlike in showHourlyDialog.
            moonPhaseText.setText(context.getString(R.string.lbl_moon) + ": " + WeatherFormatter.getMoonPhaseName(Double.parseDouble(weatherEntity.getDaily().getData().get(0)
                    .getMoonPhase()), context));

            moonIcon.setImageResource(WeatherFormatter.getMoonPhaseIcon
                    (Double.parseDouble(weatherEntity.getDaily().getData().get(0)
                            .getMoonPhase())));
            // As in the other dialogs, a fresh Dialog wraps the shared root and is sized to full
            // width after show.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(weatherDetailView);
            dialog.show();
            WindowManager.LayoutParams _params = new WindowManager.LayoutParams();
            _params.copyFrom(dialog.getWindow().getAttributes());
            _params.width = WindowManager.LayoutParams.MATCH_PARENT;
            _params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            _params.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(_params);
            // The close button is rebound to this call's Dialog.
            closeWeatherButton.setOnClickListener(v -> {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            });
        } catch (Exception e) {
            DebugLog.loge(e);
        }

    }

    /**
     * Shows one day when dataDay is non-null, otherwise one hour when dataHour is non-null;
     * dataDay wins when both are given. hour feeds the day's date label, and moonPhaseDaily
     * supplies the hour's moon phase. With both null, only the icon is reset to ic_cloudy_max, and
     * every other view keeps the previous call's text and visibility. The body has no outer try,
     * so exceptions reach the caller.
     */
    public void showHourlyDialog(Context context,
                                 DataDay dataDay,
                                 DataHour dataHour,
                                 int offset, String hour, String moonPhaseDaily) {
        if (hourlyItemView == null) {
            hourlyItemView = LayoutInflater.from(context)
                    .inflate(R.layout.dialog_weather_detail_item, null);
            summaryItemText = hourlyItemView.findViewById(R.id.tv_summary_item);
            timeText = hourlyItemView.findViewById(R.id.tvTimeHour);
            dateHourlyText = hourlyItemView.findViewById(R.id.tvDateHourly);
            humidityItemText = hourlyItemView.findViewById(R.id.tvHumidity);
            rainChanceItemText = hourlyItemView.findViewById(R.id.tv_chance_of_rain);
            precipitationItemText = hourlyItemView.findViewById(R.id.tvPrecipitation);
            windSpeedText = hourlyItemView.findViewById(R.id.tvWidSpeed);
            apparentTemperatureText = hourlyItemView.findViewById(R.id.tvWillChill);
            dewPointItemText = hourlyItemView.findViewById(R.id.tvDewPoint);
            cloudCoverItemText = hourlyItemView.findViewById(R.id.tvCloudCover);
            pressureItemText = hourlyItemView.findViewById(R.id.tvPressure);
            weatherItemIcon = hourlyItemView.findViewById(R.id.ivWeather);
            temperatureItemText = hourlyItemView.findViewById(R.id.tvTemperature);
            minTemperatureItemText = hourlyItemView.findViewById(R.id.tvMinTemperature);
            maxTemperatureItemText = hourlyItemView.findViewById(R.id.tvMaxTemperature);
            windDirectionText = hourlyItemView.findViewById(R.id.tvWindDrect);
            dayText = hourlyItemView.findViewById(R.id.tvDay);
            temperatureUnitItemText = hourlyItemView.findViewById(R.id.tvTypeTemperature);
            temperatureLayout = hourlyItemView.findViewById(R.id.llTemperature);
            minMaxTemperatureLayout = hourlyItemView.findViewById(R.id.llMinMaxTemperature);
            ozoneText = hourlyItemView.findViewById(R.id.tv_ozone);
            uvIndexItemText = hourlyItemView.findViewById(R.id.tv_uv_index);
            moonPhaseItemText = hourlyItemView.findViewById(R.id.tv_moon_phases);
            closeItemButton = hourlyItemView.findViewById(R.id.iv_close_dialog);
        }
        int imgSummaries;
        // Day mode shows the day label row, hides the single-temperature row and shows the min/max
        // row. Feels-like uses the day's maximum apparent temperature.
        if (dataDay != null) {
            dayText.setVisibility(View.VISIBLE);
            temperatureLayout.setVisibility(View.GONE);
            minMaxTemperatureLayout.setVisibility(View.VISIBLE);
            if (isFahrenheit(context)) {
                apparentTemperatureText.setText(String.valueOf(Math.round(dataDay.getApparentTemperatureMax())));
                dewPointItemText.setText(String.valueOf(Math.round(dataDay.getDewPoint())));
                maxTemperatureItemText.setText(String.valueOf(Math.round(dataDay.getTemperatureMax())));
                minTemperatureItemText.setText(String.valueOf(Math.round(dataDay.getTemperatureMin())));
            } else {
                apparentTemperatureText.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(dataDay.getApparentTemperatureMax()))));
                dewPointItemText.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(dataDay.getDewPoint()))));
                maxTemperatureItemText.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(dataDay.getTemperatureMax()))));
                minTemperatureItemText.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(dataDay.getTemperatureMin()))));
            }
            // This pattern keeps five decimals, against six in the detail dialog, so 0.123456
            // shows as 0.12346.
            DecimalFormat df = new DecimalFormat("#0.#####");
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation
                    .mm.toString())) {
                precipitationItemText.setText(df.format(WeatherFormatter.inchToMillimeter(dataDay
                        .getPrecipIntensity())) + " " + context.getString(R.string.unit_mm));
            } else {
                precipitationItemText.setText(df.format(dataDay
                        .getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
            }
            //Pressure
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                // Uses the same unit order, default and fallback as the detail dialog, without the
                // label prefix.
                pressureItemText.setText(String.valueOf(Math.round(WeatherFormatter.mbarToMmHg(dataDay
                        .getPressure())))
                        + " " + context.getString(R.string.unit_mmHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                pressureItemText.setText(String.format("%.2f", WeatherFormatter.mbarToInHg(dataDay
                        .getPressure()))
                        + " " + context.getString(R.string.unit_inHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                pressureItemText.setText(String.valueOf(Math.round(dataDay
                        .getPressure()))
                        + " " + context.getString(R.string.unit_hPa));
            } else {
                pressureItemText.setText(String.valueOf(Math.round(dataDay
                        .getPressure()))
                        + " " + context.getString(R.string.unit_mbar));
            }
            //Wind Speed
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed
                    .Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                // Wind speed goes alone into its own view, and direction fills a separate view.
                // km/h is the default, and an unknown unit shows the raw value labelled
                // distance_mi.
                windSpeedText.setText(Math.round(WeatherFormatter.mphToKmh(dataDay.getWindSpeed())) + " " + context.getString(R.string.distance_km));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed
                    .Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                windSpeedText.setText(Math.round(WeatherFormatter.mphToMs(dataDay.getWindSpeed())) + " " + context.getString(R.string.distance_ms));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed
                    .Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                windSpeedText.setText(Math.round(WeatherFormatter.mphToKnot(dataDay.getWindSpeed())) + " " + context.getString(R.string.distance_knot));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed
                    .Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                windSpeedText.setText(Math.round(WeatherFormatter.mphToFts(dataDay.getWindSpeed())) + " " + context.getString(R.string.distance_fts));
            } else {
                windSpeedText.setText(Math.round(dataDay.getWindSpeed()) + " " + context.getString(R.string.distance_mi));
            }
            // Truncates the number the same way as the detail dialog, while the level text comes
            // from the unrounded value.
            int uvIndex = (int) dataDay.getUvIndex();
            String uvIndexDetail = WeatherFormatter.getUvIndexLevel(context, dataDay.getUvIndex());
            uvIndexItemText.setText(uvIndex + " (" + uvIndexDetail + ")");
            // Cloud cover and humidity here put a space before the percent sign, as in 46 %.
            cloudCoverItemText.setText(Math.round(dataDay.getCloudCover() * 100) + " %");
            // The day's date label comes from formatDayDate with the caller's hour text. The time
            // line uses the pattern from getTimePattern instead of checking is12HourFormat.
            String dateLabel = WeatherFormatter.formatDayDate(dataDay.getTime(), hour, context);
            summaryItemText.setText(WeatherFormatter.getSummaryText(dataDay.getSummary(), context));
            // The day label row is visible in day mode, but its text is cleared.
            dayText.setText("");
            dateHourlyText.setText(dateLabel);
            timeText.setText(TimeFormatter.formatTime(dataDay.getTime() * 1000L, offset, WeatherFormatter.getTimePattern(context)));
            humidityItemText.setText(String.valueOf(Math.round(dataDay.getHumidity() * 100)) + " %");
            // The single temperature is hidden for a day. The hour branch makes it visible again
            // along with its parent row.
            temperatureItemText.setVisibility(View.GONE);
            windDirectionText.setText(WeatherFormatter.getWindDirection(dataDay. getWindBearing(), context));
            // Each day carries its own moon phase. The hour branch instead uses moonPhaseDaily. A
            // missing or non-numeric value empties the moon phase, as in the lists, so a reused
            // dialog does not keep the previous one's.
            try {
                moonPhaseItemText.setText(WeatherFormatter.getMoonPhaseName(Double.parseDouble(dataDay.getMoonPhase()), context));
            } catch (NumberFormatException | NullPointerException ignore) {
                moonPhaseItemText.setText("");
            }
            StringBuilder rainProbability = new StringBuilder();
            // Uses the same probability rule as the other rain lines: null or unparsable text
            // shows 0, and 0.25 shows 25.
            rainProbability.append("(").append(WeatherFormatter.getPrecipTypeText(context, dataDay
                    .getPrecipType())).append(")");
            String temp;
            try {
                temp = dataDay.getPrecipProbability() == null ? "0" : dataDay.getPrecipProbability();
                rainProbability.append(" ").append((int) (Float.parseFloat(temp) * 100f));
            } catch (NumberFormatException nfe) {
                rainProbability.append(" ").append("0");
            }
            rainProbability.append("%");
            rainChanceItemText.setText(rainProbability.toString().trim());
            // The ozone value is concatenated as the getter returns it, with no rounding, followed
            // by the Dobson unit label.
            ozoneText.setText(dataDay.getOzone() + " " + context.getString(R.string.unit_dobson));

            // Same Humid override as the other dialogs. Here a null summary throws out of the
            // method.
            imgSummaries = WeatherFormatter.getWeatherIcon(dataDay.getIcon());
            if (dataDay.getSummary().contains("Humid")) {
                imgSummaries = R.drawable.humidity;
            }
        } else if (dataHour != null) {
            // Hour mode reverses the day-mode visibility: the single-temperature row and its value
            // are shown, and the day label and min/max row are hidden. Because both modes set
            // every one of these rows, switching modes on the reused view restores the right
            // layout.
            dayText.setVisibility(View.GONE);
            temperatureLayout.setVisibility(View.VISIBLE);
            temperatureItemText.setVisibility(View.VISIBLE);
            minMaxTemperatureLayout.setVisibility(View.GONE);
            if (isFahrenheit(context)) {
                dewPointItemText.setText(String.valueOf(Math.round(dataHour.getDewPoint())));
                apparentTemperatureText.setText(String.valueOf(Math.round(dataHour.getApparentTemperature())));
                temperatureItemText.setText(String.valueOf(Math.round(dataHour.getTemperature())));
                temperatureUnitItemText.setText("F");
            } else {
                dewPointItemText.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(dataHour.getDewPoint()))));
                apparentTemperatureText.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(dataHour.getApparentTemperature()))));
                temperatureItemText.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(dataHour.getTemperature()))));
                temperatureUnitItemText.setText("C");
            }
            // Uses the same pressure rules as the day branch, with mbar as default and fallback.
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                pressureItemText.setText(String.valueOf(Math.round(WeatherFormatter.mbarToMmHg(dataHour
                        .getPressure())))
                        + " " + context.getString(R.string.unit_mmHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                pressureItemText.setText(String.format("%.2f", WeatherFormatter.mbarToInHg(dataHour
                        .getPressure()))
                        + " " + context.getString(R.string.unit_inHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                pressureItemText.setText(String.valueOf(Math.round(dataHour
                        .getPressure()))
                        + " " + context.getString(R.string.unit_hPa));
            } else {
                pressureItemText.setText(String.valueOf(Math.round(dataHour
                        .getPressure()))
                        + " " + context.getString(R.string.unit_mbar));
            }
            DecimalFormat df = new DecimalFormat("#0.#####");
            // Uses the five-decimal pattern, like the day branch, with millimetres as the default
            // unit.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT",
                    Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                precipitationItemText.setText(df.format(WeatherFormatter.inchToMillimeter(dataHour.getPrecipIntensity())) + " " +
                        context.getString(R.string.unit_mm));
            } else {
                precipitationItemText.setText(df.format(dataHour.getPrecipIntensity()) + " " +
                        context.getString(R.string.unit_in));
            }
            // Uses the same wind unit chain and distance_mi fallback as the day branch.
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed
                    .Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                windSpeedText.setText(Math.round(WeatherFormatter.mphToKmh(dataHour.getWindSpeed())) + " " + context.getString(R.string.distance_km));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed
                    .Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                windSpeedText.setText(Math.round(WeatherFormatter.mphToMs(dataHour.getWindSpeed())) + " " + context.getString(R.string.distance_ms));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed
                    .Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                windSpeedText.setText(Math.round(WeatherFormatter.mphToKnot(dataHour.getWindSpeed())) + " " + context.getString(R.string.distance_knot));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed
                    .Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                windSpeedText.setText(Math.round(WeatherFormatter.mphToFts(dataHour.getWindSpeed())) + " " + context.getString(R.string.distance_fts));
            } else {
                windSpeedText.setText(Math.round(dataHour.getWindSpeed()) + " " + context.getString(R.string.distance_mi));
            }
            int uvIndex = (int) dataHour.getUvIndex();
            String uvIndexDetail = WeatherFormatter.getUvIndexLevel(context, dataHour.getUvIndex());
            uvIndexItemText.setText(uvIndex + " (" + uvIndexDetail + ")");

            // The hour's time checks is12HourFormat directly. The date line below uses
            // formatLocalDate with the same millisecond value and offset.
            if (!is12HourFormat(context))
                timeText.setText(TimeFormatter.formatTime(dataHour.getTime() * 1000L, offset, "HH:mm"));
            else
                timeText.setText(TimeFormatter.formatTime(dataHour.getTime() * 1000L, offset, "hh:mm a"));
            summaryItemText.setText(WeatherFormatter.getSummaryText(dataHour.getSummary(), context));
            dateHourlyText.setText(TimeFormatter.formatLocalDate(context, dataHour.getTime() * 1000L, offset));
            cloudCoverItemText.setText(String.valueOf(Math.round(dataHour
                    .getCloudCover() * 100)) + " %");
            humidityItemText.setText(String.valueOf(Math.round(dataHour
                    .getHumidity() * 100)) + " %");
            windDirectionText.setText(WeatherFormatter.getWindDirection(dataHour
                    .getWindBearing(), context));
            try {
                // Hour mode takes the moon phase from the caller's moonPhaseDaily. A null or
                // non-numeric value empties the line instead of failing.
                moonPhaseItemText.setText(WeatherFormatter.getMoonPhaseName(Double.parseDouble(moonPhaseDaily), context));
            } catch (NumberFormatException | NullPointerException ignore) {
                moonPhaseItemText.setText("");
            }

            StringBuilder rainProbability = new StringBuilder();
            rainProbability.append("(").append(WeatherFormatter.getPrecipTypeText(context, dataHour
                    .getPrecipType())).append(")");
            String temp;
            try {
                temp = dataHour.getPrecipProbability() == null ? "0" : dataHour.getPrecipProbability();
                rainProbability.append(" ").append((int) (Float.parseFloat(temp) * 100f));
            } catch (NumberFormatException nfe) {
                rainProbability.append(" ").append("0");
            }
            rainProbability.append("%");
            rainChanceItemText.setText(rainProbability.toString().trim());
            // The ozone value is appended unrounded, as in day mode.
            ozoneText.setText(dataHour.getOzone() + " " + context.getString(R.string.unit_dobson));

            imgSummaries = WeatherFormatter.getWeatherIcon(dataHour.getIcon());
            if (dataHour.getSummary().contains("Humid")) {
                imgSummaries = R.drawable.humidity;
            }
        } else {
            // Neither a day nor an hour was given, so only the fallback icon is chosen.
            imgSummaries = R.drawable.ic_cloudy_max;
        }
        // The icon is set here after all three paths choose imgSummaries.
        weatherItemIcon.setImageResource(imgSummaries);
        // Same detach step as the other dialogs. The cached root must leave its old frame before
        // it becomes the new Dialog's content.
        if (hourlyItemView.getParent() != null) {
            ((ViewGroup) hourlyItemView.getParent())
                    .removeAllViews();
        }
        // A new Dialog is created per call and sized like the others: full width, content height,
        // centred.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(hourlyItemView);
        dialog.show();
        WindowManager.LayoutParams _params = new WindowManager.LayoutParams();
        _params.copyFrom(dialog.getWindow().getAttributes());
        _params.width = WindowManager.LayoutParams.MATCH_PARENT;
        _params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        _params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(_params);
        // The shared close button is rebound so that it dismisses this call's Dialog.
        closeItemButton.setOnClickListener((view) -> {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        });
    }

    /**
     * Uses Celsius unless the stored KEY_TEMPERATURE_F string equals true, ignoring case.
     * Boolean.parseBoolean turns null or any other text into false.
     */
    public boolean isFahrenheit(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE_F", context));
    }

    /**
     * Uses the 24-hour clock unless KEY_FORMAT_TIME_12H holds true, ignoring case. A missing value
     * parses as false.
     */
    public boolean is12HourFormat(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
    }
}
