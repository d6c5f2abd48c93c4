/*
 * Supplies the five rows of a home-screen daily forecast collection widget. loadData finds the
 * widget's address through WidgetNavigator, reads cached weather through ApplicationModules, and
 * copies a window of up to five daily entries into items. getViewAt then draws each row from items
 * in the chosen temperature unit. pageIndex persists across refreshes: onDataSetChanged advances
 * it when WidgetStore has flagged this widget id, and loadData resets it when the address changes
 * or the window runs past the data. With no address or no weather, items holds null placeholders
 * that are drawn as dashes.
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
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.weather.DataDay;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;
import com.weather.forecast.weatherchannel.widgets.WidgetStore;
import com.weather.forecast.weatherchannel.widgets.WidgetNavigator;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class DailyWidgetFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context context;
    /**
     * Rebuilt by every loadData call; getViewAt reads it by position, and a null entry marks a
     * placeholder row.
     */
    private volatile List<WidgetItem> items = new ArrayList<>();
    private WidgetNavigator addressFinder;
    private volatile int appWidgetId;
    /**
     * Seeded from WidgetStore so the first loadData can tell whether the widget's address has
     * changed and paging must restart at 0.
     */
    private volatile String addressId = "";
    private volatile String addressName = "";
    /**
     * Replaced by the weather data's time zone on each successful load, and used only to format
     * day names.
     */
    private volatile String timeZoneId = TimeZone.getDefault().getDisplayName();
    private volatile String temperatureUnit = "C";
    /**
     * Zero-based page of five entries, kept across refreshes as long as the address stays the
     * same.
     */
    private int pageIndex = 0;


    public DailyWidgetFactory(Context context, Intent intent) {
        this.context = context;
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        addressId = WidgetStore.loadAddressId(this.context, appWidgetId);
        // Boolean.parseBoolean is true only for the text "true" in any letter case, so a missing
        // or any other value selects Celsius.
        this.temperatureUnit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE_F", context)) ? "F" : "C";

        this.addressFinder = new WidgetNavigator();
    }

    @Override
    public void onCreate() {
        loadData();
    }

    @Override
    public void onDataSetChanged() {
        temperatureUnit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE_F", context)) ? "F" : "C";
        // A pending next-page request for this widget is consumed here, so one request moves
        // forward exactly one page before loadData clamps it.
        if (WidgetStore.dailyNextWidgetIds.contains(String.valueOf(appWidgetId))) {
            WidgetStore.dailyNextWidgetIds.remove(String.valueOf(appWidgetId));
            pageIndex += 1;
        }
        loadData();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        // Always five rows, whatever the size of items; rows that have no entry are handled in
        // getViewAt.
        return 5;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(),
                R.layout.widget_daily_item);
        // Large screens get an alternate row layout; the view ids set below must exist in both
        // layouts.
        if (WidgetStore.isLargeResolution(context)) {
            remoteView = new RemoteViews(context.getPackageName(),
                    R.layout.widget_daily_item_s8);
        }

        // Positions past the end of items, which is every position when the data is empty, keep
        // the layout's own contents and receive only the click intent.
        if (position <= items.size() - 1) {
            WidgetItem currentItem = items.get(position);
            if (currentItem != null) {
                remoteView.setTextViewText(R.id.tv_day_item_widget_hourly, WeatherFormatter.formatDay(currentItem.timeMillis, timeZoneId, "EEE"));
                remoteView.setImageViewResource(R.id.iv_summary_item_widget_hourly, WeatherFormatter.getWeatherIcon(currentItem.summary, currentItem.icon, true));
                // Stored temperatures are converted with fahrenheitToCelsius for Celsius and shown
                // unchanged for Fahrenheit; Math.round gives whole degrees, so 71.6 shows as 72.
                if (temperatureUnit.equals("C")) {
                    remoteView.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(currentItem.temperatureMax))));
                    remoteView.setTextViewText(R.id.tv_temp_min_item_widget_hourly, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(currentItem.temperatureMin))));
                } else {
                    remoteView.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(currentItem.temperatureMax)));
                    remoteView.setTextViewText(R.id.tv_temp_min_item_widget_hourly, String.valueOf(Math.round(currentItem.temperatureMin)));
                }
            } else {
                // Null placeholder rows from fillPlaceholders show dashes and no icon.
                remoteView.setTextViewText(R.id.tv_day_item_widget_hourly, "--");
                remoteView.setImageViewBitmap(R.id.iv_summary_item_widget_hourly, null);
                remoteView.setTextViewText(R.id.tv_temp_max_item_widget_hourly, "--");
                remoteView.setTextViewText(R.id.tv_temp_min_item_widget_hourly, "--");
            }
        }


        // Every row, placeholder or not, carries the address name and id so that a tap can open
        // that location; the extras fill in the collection's pending intent template.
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

    private WidgetItem toWidgetItem(DataDay currentItem) {
        WidgetItem item = new WidgetItem();
        item.icon = currentItem.getIcon();
        item.summary = currentItem.getSummary();
        // The source time is in seconds, and the long literal keeps the conversion to milliseconds
        // in long arithmetic.
        item.timeMillis = currentItem.getTime() * 1000L;
        item.temperatureMin = currentItem.getTemperatureMin();
        item.temperatureMax = currentItem.getTemperatureMax();
        return item;
    }

    private void loadData() {
        // The wrapped context replaces the field, so later getViewAt calls use it too.
        context = ApiKeyProvider.wrapContext(context);

        int currentIndex = WidgetStore.getAddressPosition(context, appWidgetId);

        // A null address leads to placeholders further down.
        Address currentAddress = addressFinder.setWidgetAddress(context, currentIndex, appWidgetId);
        // Cleared before the new window is built; placeholders go straight into items, while real
        // entries are added only at the end.
        items.clear();
        List<WidgetItem> newItems = new ArrayList<>();
        if (currentAddress != null) {
            String currentAddressId = ApplicationModules.getAddressId(currentAddress);
            // An address that differs from the last one restarts paging at the first page.
            if (!addressId.equals(currentAddressId)) {
                pageIndex = 0;
            }

            addressId = currentAddressId;
            WeatherEntity currentWeather = ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(currentAddress));
            if (currentWeather != null) {
                timeZoneId = currentWeather.getTimezone();
                addressName = currentAddress.getFormatted_address();
                // Pages of five entries; the last page is shifted back so it stays within the data.
                if ((pageIndex - 1) * 5 >= currentWeather.getDaily().getData().size() || (pageIndex) * 5 >= currentWeather.getDaily().getData().size())
                    pageIndex = 0;
                // Worked example with 8 days on page 1: fromEnd is 10, so fromPosition becomes 5 -
                // (10 - 8) = 3. The loop then takes indices 3 to 7, which is five days.
                int fromPosition = pageIndex * 5;
                int fromEnd = (pageIndex + 1) * 5;
                // With 8 entries, page 2 was already reset to 0 above because 10 >= 8, so paging
                // wraps back to the start; with no entries every page resets to 0 and the loop
                // adds nothing.
                if (fromEnd >= currentWeather.getDaily().getData().size()) {
                    fromPosition = Math.max(0, fromPosition - (fromEnd-(currentWeather.getDaily().getData().size())));
                }
                for (int i = fromPosition; i < fromEnd; i++) {
                    // This bound check skips indices past the data, which happens when fewer than
                    // five entries exist.
                    if (i < currentWeather.getDaily().getData().size()) {
                        newItems.add(toWidgetItem(currentWeather.getDaily().getData().get(i)));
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
     * Resets paging and adds six nulls; getCount reads only the first five, and each is drawn as
     * dashes.
     */
    public void fillPlaceholders() {
        pageIndex = 0;
        for (int i = 0; i < 5 + 1; i++) {
            items.add(null);
        }
    }
}
