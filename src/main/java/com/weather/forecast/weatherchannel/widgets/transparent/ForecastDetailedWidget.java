/*
 * Adds the detail fields (humidity, UV, moon phase, rain chance, wind) on top of the forecast
 * widget render, reusing the views, weatherEntity and address left by super.updateWidget and
 * pushing the views again.
 */
package com.weather.forecast.weatherchannel.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.MPL.DriftRacerMPLTournament.R;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;

public abstract class ForecastDetailedWidget extends ForecastWeatherWidget {

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        super.updateWidget(context, appWidgetManager, widgetId);
        // Skips everything when the parent produced no views; without cached weather the four
        // detail fields show dashes.
        if (views != null) {
            if (weatherEntity != null) {
                // The humidity fraction is scaled to a percent and rounded, so 0.476 gives 48%.
                views.setTextViewText(R.id.tv_humidity, "" + Math.round(weatherEntity.getCurrently().getHumidity() * 100) + "%");
                views.setTextViewText(R.id.tv_uv_index, WeatherFormatter.getUvIndexText(context, weatherEntity.getCurrently().getUvIndex()));
                // Parses the first daily entry's moon phase string as a double; a malformed value
                // is not caught here.
                views.setImageViewResource(R.id.iv_moon_phases,
                        WeatherFormatter.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0)
                                .getMoonPhase())));
                // Rain text is the precipitation type in parentheses followed by the truncated
                // percent: "0.25" yields 25, a null probability yields 0, and a parse failure is
                // caught and appends 0.
                StringBuilder rainProbability = new StringBuilder();
                rainProbability.append("(" + WeatherFormatter.getPrecipTypeText(context, weatherEntity.getCurrently().getPrecipType()) + ")");
                try {
                    rainProbability.append(" ");
                    rainProbability.append((int) (Float
                            .parseFloat((weatherEntity.getCurrently().getPrecipProbability() == null) ? "0"
                                    : weatherEntity.getCurrently().getPrecipProbability()) * 100));
                } catch (NumberFormatException ex) {
                    rainProbability.append(" 0");
                }
                rainProbability.append("%");
                views.setTextViewText(R.id.tv_rain_probability, rainProbability.toString());
                views.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));
            } else {
                views.setTextViewText(R.id.tv_wind, "--");
                views.setTextViewText(R.id.tv_rain_probability, "--");
                views.setTextViewText(R.id.tv_humidity, "--");
                views.setTextViewText(R.id.tv_uv_index, "--");
            }
            // Second push for this widget id, now including the detail fields.
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }

}
