/*
 * Fills the detail rows of a widget (sunrise, sunset, rain chance, wind, humidity, UV index) on
 * top of the hourly layout built by the superclass, then pushes the result to the widget host. It
 * relies on the superclass's updateWidget to leave the shared views, weather, timeFormat and
 * utcOffsetMillis fields ready, so that call must come first. When no weather is available, each
 * row shows "--".
 */
package com.weather.forecast.weatherchannel.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.MPL.DriftRacerMPLTournament.R;
import com.weather.forecast.weatherchannel.WidgetUtils.TimeFormatter;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;
import com.weather.forecast.weatherchannel.models.weather.DataDay;

public abstract class AbstractDetailWidget extends HourlyWidgetProvider {
    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        super.updateWidget(context, appWidgetManager, widgetId);

        // A null views after the super call means there is no layout to fill, so the method stops
        // without calling updateAppWidget.
        if (views == null) {
            return;
        }

        if (weather != null) {
            // Only the first daily entry supplies sunrise and sunset.
            DataDay dayBean = weather.getDaily().getData().get(0);

            if (timeFormat.equals("12h")) {
                // The stored times are multiplied by 1000L, which turns seconds into milliseconds
                // in long arithmetic before the offset-aware formatting.
                views.setTextViewText(R.id.tv_sunrise, TimeFormatter.formatTime(dayBean.getSunriseTime() * 1000L, utcOffsetMillis, "hh:mm a"));
                views.setTextViewText(R.id.tv_sunset, TimeFormatter.formatTime(dayBean.getSunsetTime() * 1000L, utcOffsetMillis, "hh:mm a"));
            } else {
                views.setTextViewText(R.id.tv_sunrise, TimeFormatter.formatTime(dayBean.getSunriseTime() * 1000L, utcOffsetMillis, "HH:mm"));
                views.setTextViewText(R.id.tv_sunset, TimeFormatter.formatTime(dayBean.getSunsetTime() * 1000L, utcOffsetMillis, "HH:mm"));
            }

            StringBuilder sb = new StringBuilder();

            sb.append("(").append(WeatherFormatter.getPrecipTypeText(context, weather.getCurrently().getPrecipType())).append(")");

            try {
                // The probability is a fraction string scaled to a whole percent by truncation, so
                // "0.356" gives 35. A null value counts as "0", and an unparseable one falls to
                // the catch; both give " 0".
                sb.append(" ").append((int) (100 * Float.parseFloat(weather.getCurrently().getPrecipProbability() == null ? "0" : weather.getCurrently().getPrecipProbability())));
            } catch (NumberFormatException ex) {
                sb.append(" 0");
            }

            sb.append("%");

            views.setTextViewText(R.id.tv_rain_probability, sb.toString());
            views.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weather.getCurrently().getWindSpeed()));
            // Humidity is rounded rather than truncated, so 0.666 shows as "67%".
            views.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(100.0 * weather.getCurrently().getHumidity())) + "%");
            views.setTextViewText(R.id.tv_uv_index, WeatherFormatter.getUvIndexText(context, weather.getCurrently().getUvIndex()));
        } else {
            views.setTextViewText(R.id.tv_sunrise, "--");
            views.setTextViewText(R.id.tv_sunset, "--");
            views.setTextViewText(R.id.tv_rain_probability, "--");
            views.setTextViewText(R.id.tv_wind, "--");
            views.setTextViewText(R.id.tv_humidity, "--");
            views.setTextViewText(R.id.tv_uv_index, "--");
        }

        appWidgetManager.updateAppWidget(widgetId, views);
    }

}
