/*
 * Extends the base widget render with humidity, UV index, moon phase, rain probability and wind,
 * written into the views the base call left in place and pushed a second time.
 */
package com.weather.forecast.weatherchannel.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.MPL.DriftRacerMPLTournament.R;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;

public abstract class DetailedWeatherWidget extends BaseWeatherWidget {

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        super.updateWidget(context, appWidgetManager, widgetId);
        // Values are added only when the base call produced views; weatherEntity chooses between
        // real values and dashes.
        if (views != null) {
            if (weatherEntity != null) {
                // Humidity arrives as a fraction: 0.63 times 100 rounds to 63, shown as "63%".
                views.setTextViewText(R.id.tv_humidity, "" + Math.round(weatherEntity.getCurrently().getHumidity() * 100) + "%");
                views.setTextViewText(R.id.tv_uv_index, WeatherFormatter.getUvIndexText(context, weatherEntity.getCurrently().getUvIndex()));
                // The moon phase is stored as a string and parsed here without a catch, using the
                // first daily entry.
                views.setImageViewResource(R.id.iv_moon_phases,
                        WeatherFormatter.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0)
                                .getMoonPhase())));
                // Builds text such as "(type) 25%": a probability string of "0.25" is parsed,
                // scaled by 100 and truncated to 25; null counts as "0" and an unparsable string
                // falls back to 0.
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
            // Pushes again so the extra fields replace the views the base class already sent.
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }

}
