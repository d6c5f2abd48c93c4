/*
 * Binds a list of DataDay entries to rows that show a short weekday name and a weather icon. The
 * weekday is formatted in the time zone given to the constructor. Tapping the weekday text reports
 * the row's current position to the listener, with false as the third argument.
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
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;
import com.weather.forecast.weatherchannel.models.weather.DataDay;
import com.weather.forecast.weatherchannel.weather.listeners.DayItemClickListener;
import com.weather.forecast.weatherchannel.weather.listeners.WeatherActionHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public class DailyAdapter extends RecyclerView.Adapter<DailyAdapter.DayViewHolder> {
    private Context context;
    private ArrayList<DataDay> items;
    /**
     * One formatter per adapter, with the short weekday pattern in the device locale; its time
     * zone is set in the constructor before any binding.
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", Locale.getDefault());
    private DayItemClickListener listener;

    public DailyAdapter(Context context, ArrayList<DataDay> items, String timezone, DayItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        // TimeZone.getTimeZone falls back to GMT for an ID it does not recognise, so a bad
        // timezone string shifts the weekday rather than failing.
        dayFormat.setTimeZone(TimeZone.getTimeZone(timezone));
    }

    public DailyAdapter(Context context, ArrayList<DataDay> items, String timezone, boolean fahrenheit,
                        WeatherActionHandler actionHandler, DayItemClickListener listener) {
        // A null listener is replaced by an anonymous DayItemClickListener with no overrides, so
        // the click lambda can call it without a null check.
        this(context, items, timezone, listener != null ? listener : new DayItemClickListener() {
        });
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DayViewHolder(LayoutInflater.from(context).inflate(R.layout.item_daily, parent, false));
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, int position) {
        DataDay day = items.get(position);
        // Day times are in seconds and are multiplied by 1000 for the formatter, e.g. 1700000000
        // becomes 1700000000000 ms.
        holder.dayOfWeek.setText(dayFormat.format(day.getTime() * 1000L));
        holder.icon.setImageResource(WeatherFormatter.getWeatherIcon(day.getIcon()));
        // The position is read at click time, so it reflects any moves since the row was bound.
        holder.dayOfWeek.setOnClickListener(v -> listener.onItemClick(v, holder.getAdapterPosition(), false));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class DayViewHolder extends RecyclerView.ViewHolder {
        TextView dayOfWeek;
        ImageView icon;

        public DayViewHolder(View view) {
            super(view);
            dayOfWeek = view.findViewById(R.id.tv_day_of_week);
            icon = view.findViewById(R.id.iv_daily_icon);
        }
    }
}
