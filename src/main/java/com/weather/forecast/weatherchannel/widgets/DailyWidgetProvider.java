/*
 * Adds today's high and low, a chance-of-rain line and humidity to the views the base render
 * already built and pushed, then pushes them again. It relies on super.updateWidget leaving views
 * and weather set; without weather the extra fields show dashes.
 */
package com.weather.forecast.weatherchannel.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.MPL.DriftRacerMPLTournament.R;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;

public abstract class DailyWidgetProvider extends BaseWidgetProvider {
    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        super.updateWidget(context, appWidgetManager, appWidgetId);

        if (views != null) {
            if (weather != null) {
                if (temperatureUnit.equals("C")) {
                    // Today's values come from the first daily entry and use the same round,
                    // convert, round order as the current temperature.
                    views.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(Math.round(weather.getDaily().getData().get(0).getTemperatureMax())))));
                    views.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(Math.round(weather.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    views.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round(weather.getDaily().getData().get(0).getTemperatureMax())));
                    views.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round(weather.getDaily().getData().get(0).getTemperatureMin())));
                }
                // Builds text shaped like label, then the precip type in parentheses, then a
                // percent such as 50%. A null probability string counts as 0, and a string that
                // does not parse also yields 0. For example, 0.5 is multiplied by 100 and
                // truncated to 50.
                StringBuilder cor = new StringBuilder();
                cor.append(context.getString(R.string.lbl_rain_probability));
                cor.append(" ");
                cor.append("(");
                cor.append(WeatherFormatter.getPrecipTypeText(context, weather.getCurrently().getPrecipType()));
                cor.append(")");
                try {
                    cor.append(" ").append((int) (Float.parseFloat(weather.getCurrently().getPrecipProbability() == null ? "0" : weather.getCurrently().getPrecipProbability()) * 100));
                } catch (NumberFormatException e) {
                    cor.append(" ").append("0");
                }
                cor.append("%");
                views.setTextViewText(R.id.tv_widget_chance_of_rain, cor.toString());

                String humidity = context.getString(R.string.details_weather_humidity);
                // Humidity is a fraction, so 0.63 is rounded to 63 and shown as 63%.
                long humidityPer = Math.round(weather.getCurrently().getHumidity() * 100);
                views.setTextViewText(R.id.tv_widget_humidity, humidity + " " + humidityPer + "%");
            } else {
                views.setTextViewText(R.id.tv_widget_chance_of_rain, "--");
                views.setTextViewText(R.id.tv_widget_humidity, "--");
                views.setTextViewText(R.id.tv_widget_temperature_max, "--");
                views.setTextViewText(R.id.tv_widget_temperature_min, "--");
            }

            // Refresh widgets
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
