/*
 * Supplies the five rows of a home-screen hourly forecast collection widget, following the same
 * flow as the daily factory. loadData finds the widget's address, reads cached weather, records
 * the location's UTC offset and copies a window of up to five hourly entries into items. getViewAt
 * draws each row's time, icon and temperature using the chosen clock format and unit. pageIndex
 * advances when WidgetStore flags this widget in hourlyNextWidgetIds, and it resets to 0 on an
 * address change, on running past the data or when placeholders are used.
 */
package com.weather.forecast.weatherchannel.widgets.items;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.MPL.DriftRacerMPLTournament.R;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.WidgetUtils.ApiKeyProvider;
import com.weather.forecast.weatherchannel.WidgetUtils.TimeFormatter;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.weather.DataHour;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;
import com.weather.forecast.weatherchannel.widgets.WidgetStore;
import com.weather.forecast.weatherchannel.widgets.WidgetNavigator;

import java.util.ArrayList;
import java.util.List;

public class HourlyWidgetFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context context;
    /**
     * Rebuilt by every loadData call; getViewAt reads it by position, and null entries are
     * placeholder rows.
     */
    private volatile List<WidgetItem> items = new ArrayList<>();
    private WidgetNavigator addressFinder;
    private volatile int appWidgetId;
    /**
     * Seeded from WidgetStore so that a changed address can be detected on the first load and
     * paging restarted.
     */
    private volatile String addressId = "";
    private volatile String addressName = "";
    /**
     * The location's offset from UTC in milliseconds, used to shift displayed times; it keeps its
     * previous value when a new one fails to parse.
     */
    private volatile int utcOffsetMillis = 0;
    private volatile String temperatureUnit = "C";
    private volatile String timeFormat = "12h";
    /**
     * Zero-based page of five hourly entries, kept across refreshes for the same address.
     */
    private int pageIndex = 0;


    public HourlyWidgetFactory(Context context, Intent intent) {
        this.context = context;
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        addressId = WidgetStore.loadAddressId(this.context, appWidgetId);
        // Only the text "true" selects 12-hour time, and likewise Fahrenheit on the next line;
        // anything else, including a missing key, gives 24-hour time and Celsius.
        timeFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this.context)) ? "12h" : "24h";
        this.temperatureUnit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE_F", context)) ? "F" : "C";
        this.addressFinder = new WidgetNavigator();
    }

    @Override
    public void onCreate() {
        loadData();
    }

    @Override
    public void onDataSetChanged() {
        // Both preferences are read again on each refresh, so changes in settings take effect on
        // the next redraw.
        timeFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context)) ? "12h" : "24h";
        temperatureUnit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE_F", context)) ? "F" : "C";
        // Consumes this widget's pending next-page request so that one request moves forward
        // exactly one page.
        if (WidgetStore.hourlyNextWidgetIds.contains(String.valueOf(appWidgetId))) {
            WidgetStore.hourlyNextWidgetIds.remove(String.valueOf(appWidgetId));
            pageIndex += 1;
        }
        loadData();

    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        // Always five rows; positions without an entry are handled in getViewAt.
        return 5;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(),
                R.layout.widget_hourly_item);
        // Large screens use an alternate row layout that must contain the same view ids.
        if (WidgetStore.isLargeResolution(context)) {
            remoteView = new RemoteViews(context.getPackageName(),
                    R.layout.widget_hourly_item_s8);
        }


        // Positions past the end of items keep the layout's own contents and receive only the
        // click intent.
        if (position <= items.size() - 1) {
            WidgetItem currentItem = items.get(position);
            if (currentItem != null) {
                remoteView.setImageViewResource(R.id.iv_summary_item_widget_hourly, WeatherFormatter.getWeatherIcon(currentItem.summary, currentItem.icon, true));
                // Stored temperatures are converted with fahrenheitToCelsius for Celsius and
                // rounded to whole degrees either way; for example, 71.6 in Fahrenheit shows as
                // 72.
                if (temperatureUnit.equals("C")) {
                    remoteView.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(currentItem.temperatureMax))));
                } else {
                    remoteView.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(currentItem.temperatureMax)));
                }
                // The 12h setting uses the pattern "hh:mm a" and 24h uses "HH:mm"; both get the
                // location's offset so times show in local time there.
                if (timeFormat.equals("12h")) {
                    remoteView.setTextViewText(R.id.tv_day_item_widget_hourly, TimeFormatter.formatTime(currentItem.timeMillis, utcOffsetMillis,"hh:mm a"));
                } else {
                    remoteView.setTextViewText(R.id.tv_day_item_widget_hourly, TimeFormatter.formatTime(currentItem.timeMillis, utcOffsetMillis,"HH:mm"));
                }
            } else {
                // Placeholder rows show dashes and no icon.
                remoteView.setTextViewText(R.id.tv_day_item_widget_hourly, "--");
                remoteView.setImageViewBitmap(R.id.iv_summary_item_widget_hourly, null);
                remoteView.setTextViewText(R.id.tv_temp_max_item_widget_hourly, "--");
            }
        }


        // Every row carries the address name and id for the tap action, filling in the
        // collection's pending intent template.
        Intent fillInIntent = new Intent();
        fillInIntent.putExtra("ADDRESS_NAME", addressName);
        fillInIntent.putExtra("ADDRESS_ID", addressId);
        remoteView.setOnClickFillInIntent(R.id.ll_item_widget_hourly, fillInIntent);

        return remoteView;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions, which fits the fixed five-row count.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Converts one hourly entry into a row item.
     */
    private WidgetItem toWidgetItem(DataHour currentItem) {
        WidgetItem item = new WidgetItem();
        item.icon = currentItem.getIcon();
        item.summary = currentItem.getSummary();
        // Seconds become milliseconds, and the long literal keeps the product in long arithmetic.
        item.timeMillis = currentItem.getTime() * 1000L;
        // Hourly data has a single temperature, so it is stored as both min and max; getViewAt
        // shows only max.
        item.temperatureMin = currentItem.getTemperature();
        item.temperatureMax = currentItem.getTemperature();
        return item;
    }

    private void loadData() {
        // The wrapped context replaces the field, so later getViewAt calls use it as well.
        context = ApiKeyProvider.wrapContext(context);

        int currentIndex = WidgetStore.getAddressPosition(context, appWidgetId);
        Address currentAddress = addressFinder.setWidgetAddress(context, currentIndex, appWidgetId);
        // Cleared before the new window is built; placeholders go straight into items, while real
        // entries are appended at the end.
        items.clear();

        List<WidgetItem> newItems = new ArrayList<>();
        if (currentAddress != null) {
            String currentAddressId = ApplicationModules.getAddressId(currentAddress);
            // A different address restarts paging at the first page.
            if (!addressId.equals(currentAddressId)) {
                pageIndex = 0;
            }

            addressId = currentAddressId;

            WeatherEntity currentWeather = ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(currentAddress));
            if (currentWeather != null) {
                try {
                    // The offset is in hours and may be fractional: "5.5" gives 5.5 × 3,600,000 =
                    // 19,800,000 ms.
                    utcOffsetMillis = (int) (Float.parseFloat(currentWeather.getOffset()) * 60 * 60 * 1000);
                } catch (NumberFormatException e) {
                    // keep the previous offset when the value is not a number
                }
                addressName = currentAddress.getFormatted_address();
                // Pages of five entries; the last page is shifted back so it stays within the data.
                if ((pageIndex - 1) * 5 >= currentWeather.getHourly().getData().size() || (pageIndex) * 5 >= currentWeather.getHourly().getData().size())
                        pageIndex = 0;
                // The paging works as in the daily widget. With 8 hours on page 1 it takes indices
                // 3 to 7.
                int fromPosition = pageIndex * 5;
                int fromEnd = (pageIndex + 1) * 5;
                // With 8 entries, page 2 was already reset above because 10 >= 8; with no entries
                // every page resets to 0 and the loop adds nothing.
                if (fromEnd >= currentWeather.getHourly().getData().size()) {
                    fromPosition = Math.max(0, fromPosition - (fromEnd-(currentWeather.getHourly().getData().size())));
                }

                for (int i = fromPosition; i < fromEnd; i++) {
                    // Skips indices past the data when fewer than five hours exist.
                    if (i < currentWeather.getHourly().getData().size()) {
                        newItems.add(toWidgetItem(currentWeather.getHourly().getData().get(i)));
                    }
                }
            } else {
                fillPlaceholders();
            }
        } else {
            fillPlaceholders();
        }
        items.addAll(newItems);
    }

    /**
     * Resets paging and adds six nulls, of which getCount shows the first five as dashes.
     */
    public void fillPlaceholders() {
        pageIndex = 0;
        for (int i = 0; i < 5 + 1; i++) {
            items.add(null);
        }
    }
}
