/*
 * Binds weather forecast data to the rows of an Android list, showing either hour entries or day
 * entries depending on the forecastType string. getCount and getItem choose the list that matches
 * the current type. getView inflates a row or reuses a recycled one, keeps its child views in a
 * ViewHolder, and writes formatted values, converting temperatures and precipitation according to
 * the constructor flags and a stored preference. After each bind the detail panel is hidden, and a
 * posted check shows it again once any detail field has text. Tapping a row's detail item opens a
 * single shared dialog with that row's data and the moon phase set through setMoonPhase.
 */
package com.weather.forecast.weatherchannel.lockscreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MPL.DriftRacerMPLTournament.R;
import com.utility.SharedPreference;
import com.weather.forecast.weatherchannel.WidgetUtils.ApiKeyProvider;
import com.weather.forecast.weatherchannel.WidgetUtils.TimeFormatter;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;
import com.weather.forecast.weatherchannel.helper.config.RemoteConfigManager;
import com.weather.forecast.weatherchannel.fragments.WeatherDetailDialogs;
import com.weather.forecast.weatherchannel.models.Precipitation;
import com.weather.forecast.weatherchannel.models.weather.DataDay;
import com.weather.forecast.weatherchannel.models.weather.DataHour;
import com.weather.forecast.weatherchannel.weather.ForecastType;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Adapter for the hourly or daily forecast list.
 */
public class ForecastListAdapter extends BaseAdapter {

    /**
     * One dialog object, created on the first tap in showDetails and reused for every later tap on
     * any row.
     */
    private WeatherDetailDialogs detailsFragment;
    private final Context context;
    /**
     * Holds DataHour objects: getView and showDetails cast each item at its index, so an element
     * of another type fails when its row is bound or tapped.
     */
    private ArrayList<Object> hourlyItems;
    /**
     * Holds DataDay objects, which are cast at their index in the same way when a daily row is
     * bound or tapped.
     */
    private ArrayList<Object> dailyItems;
    /**
     * Compared with equals against ForecastType.DAILY and ForecastType.HOURLY. getCount and
     * getItem treat any value other than DAILY as hourly, while getView fills row data only for
     * one of the two exact values.
     */
    private String forecastType;
    /**
     * Passed unchanged to TimeFormatter for the hour text and the daily local date, and to the
     * detail dialog.
     */
    private int utcOffset = 0;
    /**
     * Kept as text, and parsed with Double.parseDouble only when an hourly row is bound. It stays
     * "0" until setMoonPhase is called.
     */
    private String moonPhase = "0";
    /**
     * Time zone id used for the date texts and passed to the dialog, while hour texts use
     * utcOffset instead.
     */
    private String timeZoneId = "";
    /**
     * When false, every temperature, which the rows treat as Fahrenheit, goes through
     * WeatherFormatter.fahrenheitToCelsius before it is rounded.
     */
    private boolean fahrenheit;
    /**
     * Chooses the hour pattern: "HH:mm" gives 14:05, while "hh:mm a" gives 02:05 followed by the
     * locale's AM/PM marker.
     */
    private boolean use12HourClock;

    /**
     * Constructor for Forecast list item
     *
     * @param context        context used to inflate views and read resources
     * @param hourlyItems    the data for the hourly forecast
     * @param dailyItems     the data for the daily forecast
     * @param timeZone       current time zone
     * @param utcOffset      offset UTC
     * @param forecastType   selects whether the hourly or the daily data is shown
     * @param fahrenheit     show temperatures in Fahrenheit
     * @param use12HourClock show hours in 12-hour format
     */
    public ForecastListAdapter(Context context, ArrayList<Object> hourlyItems,
                               ArrayList<Object> dailyItems, String timeZone, int utcOffset, String forecastType,
                               boolean fahrenheit, boolean use12HourClock) {
        // The lists are stored by reference, not copied, so changes the caller makes appear once
        // the list view is told to refresh, for example through notifyDataSetChanged.
        this.context = context;
        this.hourlyItems = hourlyItems;
        this.dailyItems = dailyItems;
        this.utcOffset = utcOffset;
        this.timeZoneId = timeZone;
        this.forecastType = forecastType;
        this.fahrenheit = fahrenheit;
        this.use12HourClock = use12HourClock;
    }

    /**
     * Only stores the value: rows already on screen keep their old moon phase text until the list
     * binds them again. The value feeds every hourly row and every detail dialog.
     */
    public void setMoonPhase(String moonPhase) {
        this.moonPhase = moonPhase;
    }

    @Override
    public int getCount() {
        // The row count follows the list for the current type, and any type other than DAILY
        // counts the hourly items.
        if (forecastType.equals(ForecastType.DAILY)) {
            return dailyItems.size();
        }
        return hourlyItems.size();
    }

    @Override
    public Object getItem(int i) {
        // Must choose the same list as getCount, so that every position that is valid for the
        // count is also valid here.
        if (forecastType.equals(ForecastType.DAILY)) {
            return dailyItems.get(i);
        }
        return hourlyItems.get(i);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Get a child view.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public View getView(final int idx, final View view, final ViewGroup parent) {
        View v;
        ViewHolder holder;
        if (getItemViewType(idx) == 1) {
            if (view == null) {
                holder = new ViewHolder();
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.rootLayout.setBackground(null);
            v = view;
        } else {
            // Only a new row is inflated and searched with findViewById. The holder stored as its
            // tag lets a recycled row skip both steps.
            if (view == null) {
                holder = new ViewHolder();
                v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.item_list_details_wethear, parent, false);
                holder.timeHourText = (TextView) v.findViewById(R.id.tvTimeHour);
                holder.dateText = (TextView) v.findViewById(R.id.tvDateHourly);
                holder.humidityText = (TextView) v.findViewById(R.id.tvHumidity);
                holder.chanceOfRainText = (TextView) v.findViewById(R.id.tv_chance_of_rain);
                holder.precipitationText = (TextView) v.findViewById(R.id.tvPrecipitation);
                holder.windSpeedText = (TextView) v.findViewById(R.id.tvWidSpeed);
                holder.windChillText = (TextView) v.findViewById(R.id.tvWillChill);
                holder.dewPointText = (TextView) v.findViewById(R.id.tvDewPoint);
                holder.cloudCoverText = (TextView) v.findViewById(R.id.tvCloudCover);
                holder.ozoneText = (TextView) v.findViewById(R.id.tv_ozone);
                holder.pressureText = (TextView) v.findViewById(R.id.tvPressure);
                holder.weatherIcon = (ImageView) v.findViewById(R.id.ivWeather);
                holder.temperatureText = (TextView) v.findViewById(R.id.tvTemperature);
                holder.minTemperatureText = (TextView) v.findViewById(R.id.tvMinTemperature);
                holder.maxTemperatureText = (TextView) v.findViewById(R.id.tvMaxTemperature);
                holder.windDirectionText = (TextView) v.findViewById(R.id.tvWindDrect);
                holder.dayText = (TextView) v.findViewById(R.id.tvDay);
                holder.summaryText = (TextView) v.findViewById(R.id.tv_summary_item);
                holder.typeTemperatureText = (TextView) v.findViewById(R.id.tvTypeTemperature);
                holder.temperatureLayout = (LinearLayout) v.findViewById(R.id.llTemperature);
                holder.minMaxTemperatureLayout = (LinearLayout) v.findViewById(R.id.llMinMaxTemperature);
                holder.uvIndexText = (TextView) v.findViewById(R.id.tv_uv_index);
                holder.moonPhaseText = (TextView) v.findViewById(R.id.tv_moon_phases);

                holder.backgroundImage = (ImageView) v.findViewById(R.id.img_background);
                holder.blurImage = v.findViewById(R.id.img_blur);
                holder.detailLayout = v.findViewById(R.id.ll_detail_weather_item);
                holder.detailWeatherItem = v.findViewById(R.id.tv_detail_weather_item);
                // The tag is the only link from the row to its holder, and the reuse path below
                // reads it back.
                v.setTag(holder);
            } else {
                v = view;
                holder = (ViewHolder) v.getTag();
            }
            // A recycled row may still carry another item's state, so these three views are reset
            // before any data is bound.
            holder.blurImage.setVisibility(View.GONE);
            holder.detailLayout.setVisibility(View.GONE);
            holder.dateText.setVisibility(View.VISIBLE);
            DataDay dayData;
            DataHour hourData;
            // Shows at most three decimals and at least one integer digit: 0.12345 gives "0.123",
            // 2.0 gives "2", and 0.5 gives "0.5".
            DecimalFormat df = new DecimalFormat("#0.###");
            // The listener is set again on every bind so that a recycled row opens the dialog for
            // the index it now shows, not the index it was created for.
            holder.detailWeatherItem.setOnClickListener(v1 -> showDetails(idx, v1));
            // Each builder starts with its translated label and a space. The trims at the end drop
            // that space when nothing is appended after it.
            StringBuilder windDirect = new StringBuilder();
            windDirect.append(context.getString(R.string.details_weather_wind_direct)).append(" ");
            StringBuilder stringRainBuilder = new StringBuilder();
            stringRainBuilder.append(context.getString(R.string.lbl_rain_probability)).append(" ");
            StringBuilder moonPhaseBuilder = new StringBuilder();
            moonPhaseBuilder.append(context.getString(R.string.lbl_moon_phases)).append(" ");
            // With the remote flag on, the summary keeps whatever visibility the view already had.
            // With it off, the summary shows only for app languages starting with "en" or "vi".
            if (!RemoteConfigManager.getInstance().isLangInRequestEnabled()) {
                if (ApiKeyProvider.getAppLanguage(context).startsWith("en") || ApiKeyProvider.getAppLanguage(context).startsWith("vi")) {
                    holder.summaryText.setVisibility(View.VISIBLE);
                } else {
                    holder.summaryText.setVisibility(View.GONE);
                }
            }

            String rainType;
            String windSpeed;
            String temperature;
            String dewPoint;
            String precipitation;
            String humidity;
            String ozone;
            String pressure;
            String uvIndex;
            String cloudCover;
            String summary;
            String moonPhases;

            // This icon stays in place when forecastType matches neither HOURLY nor DAILY, because
            // each branch sets its own.
            int icon = R.drawable.ic_cloudy_max;
            String stringWindDirect, time, date, typeTemperature, windChill;

            if (forecastType.equals(ForecastType.HOURLY)) {
                hourData = (DataHour) hourlyItems.get(idx);
                holder.dayText.setVisibility(View.GONE);
                holder.temperatureLayout.setVisibility(View.VISIBLE);
                holder.minMaxTemperatureLayout.setVisibility(View.GONE);
                // The precipitation type text is placed in parentheses after the rain label.
                rainType = WeatherFormatter.getPrecipTypeText(context, hourData.getPrecipType());

                stringRainBuilder.append("(").append(rainType).append(")");
                try {
                    stringRainBuilder.append(" ");
                    // A null probability counts as "0". The value is a fraction: "0.5" times 100
                    // is 50.0, which is cast to 50, so the text reads label (type) 50%. The cast
                    // truncates instead of rounding. Text that is not a number appends 0 instead.
                    String precipProbability = hourData.getPrecipProbability() == null ? "0" : hourData.getPrecipProbability();
                    float rain = Float.parseFloat(precipProbability) * 100;
                    stringRainBuilder.append((int) rain);
                } catch (NumberFormatException ignore) {
                    stringRainBuilder.append(" 0");
                }
                stringRainBuilder.append("%");

                summary = hourData.getSummary();

                holder.summaryText.setText(WeatherFormatter.getSummaryText(summary, context));
                if (fahrenheit) {
                    // Math.round gives the nearest whole number, so 71.6 becomes "72". The same
                    // rounding follows the Celsius conversion in the other branch.
                    dewPoint = String.valueOf(Math.round(hourData.getDewPoint()));
                    holder.dewPointText.setText(dewPoint);
                    temperature = String.valueOf(Math.round(hourData.getTemperature()));
                    holder.temperatureText.setText(temperature);
                    typeTemperature = "F";
                    holder.typeTemperatureText.setText(typeTemperature);
                    // The wind chill field shows the apparent temperature.
                    windChill = String.valueOf(Math.round(hourData.getApparentTemperature()));
                    holder.windChillText.setText(windChill);
                } else {
                    dewPoint = String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(hourData.getDewPoint())));
                    holder.dewPointText.setText(dewPoint);
                    temperature = String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(hourData.getTemperature())));
                    holder.temperatureText.setText(temperature);
                    typeTemperature = "C";
                    holder.typeTemperatureText.setText(typeTemperature);
                    windChill = String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(hourData.getApparentTemperature())));
                    holder.windChillText.setText(windChill);
                }
                // The unit is read on every bind, so a change to the stored unit applies to rows
                // bound after it. Any value other than the mm name shows inches.
                String precipIntensityUnit = SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString());
                if (precipIntensityUnit.equals(Precipitation.mm.toString())) {
                    // The raw intensity is treated as inches, which is how the else branch labels
                    // it, so the mm branch converts it first and then formats the result with df.
                    precipitation = String.valueOf(df.format(WeatherFormatter.inchToMillimeter(hourData.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm));
                    holder.precipitationText.setText(precipitation);
                } else {
                    precipitation = df.format(hourData.getPrecipIntensity()) + " " + context.getString(R.string.unit_in);
                    holder.precipitationText.setText(precipitation);
                }
                // The translated label and the formatted speed are joined by one space.
                windSpeed = context.getString(R.string.details_weather_wind_speed);
                String windSpeed2 = WeatherFormatter.formatWindSpeed(context, hourData.getWindSpeed());
                windSpeed += " " + windSpeed2;
                holder.windSpeedText.setText(windSpeed);
                pressure = WeatherFormatter.formatPressure(context, hourData.getPressure());
                holder.pressureText.setText(pressure);
                // The number is truncated, so 6.8 shows as 6, while the level text is computed
                // from the unrounded 6.8.
                int uvValue = (int) hourData.getUvIndex();
                String uvLevel = WeatherFormatter.getUvIndexLevel(context, hourData.getUvIndex());
                uvIndex = uvValue + " (" + uvLevel + ")";
                holder.uvIndexText.setText(uvIndex);

                if (!use12HourClock) {
                    // Item times are in seconds. Multiplying by 1000L gives milliseconds, and the
                    // L suffix keeps the product in long arithmetic.
                    time = TimeFormatter.formatTime(hourData.getTime() * 1000L, utcOffset, "HH:mm");
                    holder.timeHourText.setText(time);
                } else {
                    time = TimeFormatter.formatTime(hourData.getTime() * 1000L, utcOffset, "hh:mm a");
                    holder.timeHourText.setText(time);
                }

                // The date uses the time zone id while the hour text above uses the numeric
                // offset, so both must describe the same place for the two texts to agree.
                date = TimeFormatter.formatDate(context, hourData.getTime() * 1000L, timeZoneId);
                holder.dateText.setText(date);
                // Fractions become whole percentages: 0.456 times 100 rounds to 46 and is shown as
                // "46 %". Humidity follows the same rule.
                cloudCover = Math.round(hourData.getCloudCover() * 100.0) + " %";
                holder.cloudCoverText.setText(cloudCover);
                humidity = Math.round(hourData.getHumidity() * 100.0) + " %";
                holder.humidityText.setText(humidity);
                // The ozone number is shown as it is, followed by the Dobson unit text.
                ozone = hourData.getOzone() + " " + context.getString(R.string.unit_dobson);
                holder.ozoneText.setText(ozone);
                icon = WeatherFormatter.getWeatherIcon(hourData.getSummary(), hourData.getIcon(), true);
                // windDirect already holds its label, and the direction text for the bearing is
                // appended after it.
                stringWindDirect = WeatherFormatter.getWindDirection(hourData.getWindBearing(), context);
                windDirect.append(stringWindDirect);
                // The hourly rows have no moon phase of their own, so they all use the value
                // passed to setMoonPhase, which defaults to "0". A missing or unparseable value
                // leaves the moon phase empty, as in the daily rows.
                try {
                    moonPhases = WeatherFormatter.getMoonPhaseName(Double.parseDouble(moonPhase), context);
                    moonPhaseBuilder.append(moonPhases);
                } catch (NumberFormatException | NullPointerException ignore) {
                }
            }

            if (forecastType.equals(ForecastType.DAILY)) {
                // Follows the same rules as the hourly branch, but fills the min and max
                // temperatures and shows the min/max layout in place of the single temperature.
                dayData = (DataDay) dailyItems.get(idx);
                holder.dayText.setVisibility(View.VISIBLE);
                holder.temperatureLayout.setVisibility(View.GONE);
                holder.minMaxTemperatureLayout.setVisibility(View.VISIBLE);
                rainType = WeatherFormatter.getPrecipTypeText(context, dayData.getPrecipType());

                stringRainBuilder.append("(").append(rainType).append(")");
                try {
                    stringRainBuilder.append(" ");
                    String precipProbability = dayData.getPrecipProbability() == null ? "0" : dayData.getPrecipProbability();
                    float rain = Float.parseFloat(precipProbability) * 100;
                    stringRainBuilder.append((int) rain);
                } catch (NumberFormatException ignore) {
                    stringRainBuilder.append(" 0");
                }
                stringRainBuilder.append("%");

                summary = dayData.getSummary();

                holder.summaryText.setText(WeatherFormatter.getSummaryText(summary, context));

                if (fahrenheit) {
                    // The daily wind chill field shows the day's maximum apparent temperature.
                    windChill = String.valueOf(Math.round(dayData.getApparentTemperatureMax()));
                    holder.windChillText.setText(windChill);
                    dewPoint = String.valueOf(Math.round(dayData.getDewPoint()));
                    holder.dewPointText.setText(dewPoint);
                    temperature = String.valueOf(Math.round(dayData.getTemperatureMax()));
                    holder.maxTemperatureText.setText(temperature);
                    temperature = String.valueOf(Math.round(dayData.getTemperatureMin()));
                    holder.minTemperatureText.setText(temperature);
                } else {
                    windChill = String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(dayData.getApparentTemperatureMax())));
                    holder.windChillText.setText(windChill);
                    dewPoint = String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(dayData.getDewPoint())));
                    holder.dewPointText.setText(dewPoint);
                    temperature = String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(dayData.getTemperatureMax())));
                    holder.maxTemperatureText.setText(temperature);
                    temperature = String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(dayData.getTemperatureMin())));
                    holder.minTemperatureText.setText(temperature);
                }
                String precipIntensityUnit = SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString());
                if (precipIntensityUnit.equals(Precipitation.mm.toString())) {
                    precipitation = String.valueOf(df.format(WeatherFormatter.inchToMillimeter(dayData.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm));
                    holder.precipitationText.setText(precipitation);
                } else {
                    precipitation = df.format(dayData.getPrecipIntensity()) + " " + context.getString(R.string.unit_in);
                    holder.precipitationText.setText(precipitation);
                }
                windSpeed = context.getString(R.string.details_weather_wind_speed);
                String windSpeed2 = WeatherFormatter.formatWindSpeed(context, dayData.getWindSpeed());
                windSpeed += " " + windSpeed2;
                holder.windSpeedText.setText(windSpeed);
                pressure = WeatherFormatter.formatPressure(context, dayData.getPressure());
                holder.pressureText.setText(pressure);
                int uvValue = (int) dayData.getUvIndex();
                String uvLevel = WeatherFormatter.getUvIndexLevel(context, dayData.getUvIndex());
                uvIndex = uvValue + " (" + uvLevel + ")";
                holder.uvIndexText.setText(uvIndex);
                cloudCover = Math.round(dayData.getCloudCover() * 100.0) + " %";
                holder.cloudCoverText.setText(cloudCover);
                // For a day row the date text comes from formatDayDate with the time zone id, the
                // day text is cleared, and the time field holds the local date built from the
                // offset.
                date = WeatherFormatter.formatDayDate(dayData.getTime(), timeZoneId, context);
                holder.dayText.setText("");
                holder.dateText.setText(date);
                time = TimeFormatter.formatLocalDate(context, dayData.getTime() * 1000L, utcOffset);
                holder.timeHourText.setText(time);
                humidity = Math.round(dayData.getHumidity() * 100.0) + " %";
                holder.humidityText.setText(humidity);
                holder.temperatureText.setVisibility(View.GONE);
                ozone = dayData.getOzone() + " " + context.getString(R.string.unit_dobson);
                holder.ozoneText.setText(ozone);
                icon = WeatherFormatter.getWeatherIcon(dayData.getSummary(), dayData.getIcon(), true);
                stringWindDirect = WeatherFormatter.getWindDirection(dayData.getWindBearing(), context);
                windDirect.append(stringWindDirect);
                // Daily rows use their own moon phase. Like the rain probability, a missing or
                // unparseable value does not end getView; the moon phase is then left empty.
                try {
                    moonPhases = WeatherFormatter.getMoonPhaseName(Double.parseDouble(dayData.getMoonPhase()), context);
                    moonPhaseBuilder.append(moonPhases);
                } catch (NumberFormatException | NullPointerException ignore) {
                }
            }
            // These four values are written after both branches, so each is set once from
            // whichever branch ran, or left at its default or label otherwise.
            holder.weatherIcon.setImageResource(icon);
            // When no branch ran, each of these texts shows only its trimmed label.
            holder.windDirectionText.setText(windDirect.toString().trim());
            holder.chanceOfRainText.setText(stringRainBuilder.toString().trim());
            holder.moonPhaseText.setText(moonPhaseBuilder.toString().trim());
        }
        // Runs for every row on each bind, so the panel's visibility always follows the texts that
        // were just written.
        refreshDetailVisibility(holder);
        return v;
    }

    /**
     * For a known type exactly one of the two items is non-null, and for any other type both are
     * null. The shared moonPhase text is passed for hourly and daily dialogs alike.
     */
    private void showDetails(int idx, View v) {
        if (detailsFragment == null) {
            detailsFragment = new WeatherDetailDialogs();
        }
        DataHour dataHour = null;
        DataDay dataDay = null;
        if (forecastType.equals(ForecastType.HOURLY)) {
            dataHour = (DataHour) hourlyItems.get(idx);
        } else if (forecastType.equals(ForecastType.DAILY)) {
            dataDay = (DataDay) dailyItems.get(idx);
        }

        detailsFragment.showHourlyDialog(context, dataDay, dataHour, utcOffset, timeZoneId, moonPhase);

    }

    /**
     * Public and returns at once on null. It hides the panel immediately so a recycled row never
     * shows the previous item's panel, and leaves the decision to show it to the posted check.
     */
    public void refreshDetailVisibility(final ViewHolder vw) {
        if (vw == null) {
            return;
        }

        vw.detailLayout.setVisibility(View.GONE);
        // Checked later on the main thread, after the pending view updates
        new Handler().post(() -> showDetailIfNeeded(vw));
    }

    /**
     * Only ever makes the panel visible. Hiding is done by refreshDetailVisibility and getView, so
     * a row whose detail fields are all empty keeps the panel hidden.
     */
    private static void showDetailIfNeeded(ViewHolder vw) {
        if (WeatherFormatter.hasText(vw.humidityText) || // if any of the detail fields has text, display the panel.
                WeatherFormatter.hasText(vw.chanceOfRainText) ||
                WeatherFormatter.hasText(vw.precipitationText) ||
                WeatherFormatter.hasText(vw.windSpeedText) ||
                WeatherFormatter.hasText(vw.windChillText) ||
                WeatherFormatter.hasText(vw.dewPointText) ||
                WeatherFormatter.hasText(vw.cloudCoverText) ||
                WeatherFormatter.hasText(vw.pressureText) ||
                WeatherFormatter.hasText(vw.ozoneText) ||

                WeatherFormatter.hasText(vw.summaryText) ||
                WeatherFormatter.hasText(vw.uvIndexText) ||
                WeatherFormatter.hasText(vw.moonPhaseText) ||
                WeatherFormatter.hasText(vw.windDirectionText)) {
            vw.detailLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One holder exists per inflated row and is stored as that row's tag. Its fields are looked up
     * once in the inflate path of getView.
     */
    public class ViewHolder {

        ViewGroup rootLayout;
        ImageView backgroundImage;
        TextView timeHourText;
        TextView dateText;
        TextView humidityText;
        TextView chanceOfRainText;
        TextView precipitationText;
        TextView windSpeedText;
        TextView windChillText;
        TextView dewPointText;
        TextView cloudCoverText;
        TextView ozoneText;
        TextView pressureText;
        ImageView weatherIcon;
        TextView temperatureText;
        TextView minTemperatureText;
        TextView maxTemperatureText;
        TextView windDirectionText;
        TextView dayText;
        TextView summaryText;
        TextView typeTemperatureText;
        LinearLayout temperatureLayout;
        LinearLayout minMaxTemperatureLayout;
        TextView uvIndexText;
        TextView moonPhaseText;
        View blurImage;
        View detailLayout;
        View detailWeatherItem;
    }
}
