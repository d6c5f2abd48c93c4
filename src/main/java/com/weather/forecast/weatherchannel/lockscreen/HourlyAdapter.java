/*
 * Binds DataHour entries to rows showing a time, a rounded temperature and a weather icon. The
 * display choices (offset, Fahrenheit or Celsius, 12- or 24-hour clock) are fixed in the
 * constructor and applied on every bind. A row tap reports its position with true as the third
 * argument.
 */
package com.weather.forecast.weatherchannel.lockscreen;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.MPL.DriftRacerMPLTournament.R;
import com.weather.forecast.weatherchannel.WidgetUtils.TimeFormatter;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;
import com.weather.forecast.weatherchannel.models.weather.DataHour;
import com.weather.forecast.weatherchannel.weather.listeners.DayItemClickListener;
import com.weather.forecast.weatherchannel.weather.listeners.WeatherActionHandler;

import java.util.ArrayList;

public class HourlyAdapter extends RecyclerView.Adapter<HourlyAdapter.HourViewHolder> {
    private Context context;
    private ArrayList<DataHour> items;
    /**
     * Passed unchanged to TimeFormatter.formatTime together with each hour's time.
     */
    private int offset;
    private boolean fahrenheit;
    private boolean use12h;
    private DayItemClickListener listener;

    public HourlyAdapter(Context context, ArrayList<DataHour> items, int offset, boolean fahrenheit, boolean use12h,
                         WeatherActionHandler actionHandler, DayItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.offset = offset;
        this.fahrenheit = fahrenheit;
        this.use12h = use12h;
        this.listener = listener;
    }

    @Override
    public HourViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HourViewHolder(LayoutInflater.from(context).inflate(R.layout.item_hourly, parent, false));
    }

    @Override
    public void onBindViewHolder(HourViewHolder holder, int position) {
        DataHour hour = items.get(position);
        // Seconds are turned into milliseconds; with use12h the pattern gives a time such as
        // "03:00 PM", otherwise one such as "15:00".
        holder.time.setText(TimeFormatter.formatTime(hour.getTime() * 1000L, offset, use12h ? "hh:mm a" : "HH:mm"));
        // The stored value is converted only when Fahrenheit is off; it is then rounded, so 71.6
        // shows as "72°" with no unit letter.
        double temperature = fahrenheit ? hour.getTemperature() : WeatherFormatter.fahrenheitToCelsius(hour.getTemperature());
        holder.temperature.setText(Math.round(temperature) + "°");
        holder.icon.setImageResource(WeatherFormatter.getWeatherIcon(hour.getIcon()));
        holder.itemView.setOnClickListener(v -> {
            // The listener may be null here, in which case taps are ignored.
            if (listener != null) {
                listener.onItemClick(v, holder.getAdapterPosition(), true);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return items == null ? 0 : items.size();
    }

    public class HourViewHolder extends RecyclerView.ViewHolder {
        TextView time;
        TextView temperature;
        ImageView icon;

        public HourViewHolder(View view) {
            super(view);
            time = view.findViewById(R.id.tv_hour_time);
            temperature = view.findViewById(R.id.tv_hour_temperature);
            icon = view.findViewById(R.id.iv_hour_icon);
        }
    }
}
