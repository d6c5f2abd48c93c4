/*
 * A base app-widget provider. Subclasses supply the row count, the layout and the per-widget
 * rendering; this class handles the widget lifecycle. On each resize it stores the widget's
 * maximum height under a key for its row count, and later checks that height against fixed
 * thresholds to decide which sections fit. Click PendingIntents broadcast back to the concrete
 * provider class, carrying an action extra and a widget id, and onReceive dispatches on that
 * action. onUpdate refreshes the unit fields, renders each widget through updateWidget, re-checks
 * the background service and then asks every widget's lists to reload.
 */
package com.weather.forecast.weatherchannel.widgets.base;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.MPL.DriftRacerMPLTournament.R;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.forecast.weatherchannel.MainActivity;
import com.weather.forecast.weatherchannel.activities.SettingActivity;
import com.weather.forecast.weatherchannel.custom.BlurBitmapDrawable;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.WidgetUtils.ApiKeyProvider;
import com.weather.forecast.weatherchannel.WidgetUtils.AutoStartHelper;
import com.weather.forecast.weatherchannel.WidgetUtils.BackgroundResolver;
import com.weather.forecast.weatherchannel.WidgetUtils.TimeFormatter;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;
import com.weather.forecast.weatherchannel.models.Event;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.WindSpeed;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;
import com.weather.forecast.weatherchannel.service.WidgetDataService;
import com.weather.forecast.weatherchannel.service.WidgetService;
import com.weather.forecast.weatherchannel.widgets.WidgetNavigator;
import com.weather.forecast.weatherchannel.widgets.WidgetSettings;
import com.weather.forecast.weatherchannel.widgets.WidgetStore;
import com.weather.forecast.weatherchannel.widgets.items.WidgetDailyService;
import com.weather.forecast.weatherchannel.widgets.items.WidgetHourlyService;

import java.util.Calendar;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;

public abstract class AbstractWidgetProvider extends AppWidgetProvider {
    /**
     * Created lazily in onReceive the first time an action needs it.
     */
    protected WidgetNavigator renderer;
    /**
     * These defaults apply until updateUnitFormats runs. The empty-view builders read timeFormat,
     * so they show whatever the last call set.
     */
    protected String temperatureUnit = "C";
    protected String timeFormat = "12h";
    /**
     * Set from the size of the address list at the start of each onUpdate that gets past the
     * canUpdateWidgets gate.
     */
    protected int addressCount = 0;

    /**
     * Runs when the first widget of this provider is placed. It re-checks whether the widget
     * service should run, and posts an event on the EventBus if the device has an auto-start
     * manager.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        toggleWidgetService(context);
        boolean hasAutoStart = AutoStartHelper.hasAutoStartManager(context);
        if (hasAutoStart) {
            EventBus.getDefault().post(Event.CHECK_AUTO_START_MANAGER);
        }
    }

    /**
     * Runs when the last widget of this provider is removed. It does the same service re-check and
     * auto-start event as onEnabled.
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        toggleWidgetService(context);
        boolean hasAutoStart = AutoStartHelper.hasAutoStartManager(context);
        if (hasAutoStart) {
            EventBus.getDefault().post(Event.CHECK_AUTO_START_MANAGER);
        }
    }

    /**
     * Re-checks the service after widgets are deleted, so it can be stopped if the setting no
     * longer calls for it.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        toggleWidgetService(context);
    }

    /**
     * Records the new maximum height under a key for this provider's row count, then redraws all
     * widgets. The large-resolution thresholds (100, 224, 345, 468) are the same as
     * isDetailVisible's. For example, a 2-row widget resized to a height of 250 stores 250 and
     * sets large resolution to true, because 250 ≥ 224.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int i, Bundle bundle){
        super.onAppWidgetOptionsChanged(context, appWidgetManager, i, bundle);

        Context mContext = ApiKeyProvider.wrapContext(context);

        int maxHeight;
        maxHeight = (int) bundle.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        // A row count outside 1–4 stores nothing and leaves the large-resolution flag unchanged,
        // but the widgets are still redrawn below.
        if(getRowCount() == 1) {
            SharedPreference.setInt(mContext, "APPWIDGET_MAX_HEIGHT_ONE_ROW", maxHeight);
            if(maxHeight >= 100){
                WidgetStore.setLargeResolution(mContext,true);
            }else{
                WidgetStore.setLargeResolution(mContext,false);
            }
        } else if(getRowCount() == 2){
            SharedPreference.setInt(mContext, "APPWIDGET_MAX_HEIGHT_TWO_ROW", maxHeight);
            if(maxHeight >= 224){
                WidgetStore.setLargeResolution(mContext,true);
            }else{
                WidgetStore.setLargeResolution(mContext,false);
            }
        } else if(getRowCount() == 3){
            SharedPreference.setInt(mContext, "APPWIDGET_MAX_HEIGHT_THREE_ROW", maxHeight);
            if(maxHeight >= 345){
                WidgetStore.setLargeResolution(mContext,true);
            }else{
                WidgetStore.setLargeResolution(mContext,false);
            }
        } else if(getRowCount() == 4){
            SharedPreference.setInt(mContext, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", maxHeight);
            if(maxHeight >= 468){
                WidgetStore.setLargeResolution(mContext,true);
            }else{
                WidgetStore.setLargeResolution(mContext,false);
            }
        }
        WeatherFormatter.updateWidgets(mContext);
        DebugLog.logd("\n---------------\n" +
                "Row: " + getRowCount() + "\n" +
                "maxHeight: " + maxHeight + "\n" +
                "---------------");
    }

    /**
     * Tells whether the stored height fits the hourly list (thresholds 89, 198, 308, 417). A
     * height that has never been stored reads as 1, so the list stays hidden until an options
     * change has recorded a height.
     */
    protected boolean isHourlyVisible(Context context) {
        String model = Build.MODEL;
        // For 1- and 2-row widgets, a Build.MODEL starting with SM-G950F shows the hourly list
        // whatever the height.
        if (getRowCount() == 1) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 89 || model.startsWith("SM-G950F");
        } else if (getRowCount() == 2) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 198 || model.startsWith("SM-G950F");
        } else if (getRowCount() == 3) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 308;
        } else if (getRowCount() == 4) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 417;
        }
        return false;
    }

    /**
     * Uses the same thresholds as the large-resolution flag in onAppWidgetOptionsChanged. For a
     * given row count, details show exactly when the last recorded height set that flag.
     */
    protected boolean isDetailVisible(Context context) {
        if (getRowCount() == 1) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 100;
        } else if (getRowCount() == 2) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 224;
        } else if (getRowCount() == 3) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 345;
        } else if (getRowCount() == 4) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 468;
        }
        return false;
    }

    /**
     * These thresholds are the highest of the three checks for every row count (125 > 100 > 89,
     * and so on). So whenever the daily list is visible, details and hourly are too. For example,
     * a 3-row widget at 320 shows hourly only.
     */
    protected boolean isDailyVisible(Context context) {
        if (getRowCount() == 1) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 125;
        } else if (getRowCount() == 2) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 270;
        } else if (getRowCount() == 3) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 415;
        } else if (getRowCount() == 4) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 560;
        }
        return false;
    }

    protected String formatTime(Context context, String str) {
        // A null timezone id falls back to the device's default zone.
        if (str == null) {
            str = TimeZone.getDefault().getID();
        }
        return TimeFormatter.formatDate(context, str);
    }

    protected String formatWindSpeed(Context context, double d) {
        StringBuilder stringBuilder = new StringBuilder();
        // The input speed is in miles per hour, converted to the chosen unit and rounded. An unset
        // preference counts as km/h.
        if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
            stringBuilder.append(String.valueOf(Math.round(WeatherFormatter.mphToKmh(d))));
            stringBuilder.append(" ");
            stringBuilder.append(context.getString(R.string.distance_km));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
            stringBuilder.append(String.valueOf(Math.round(WeatherFormatter.mphToMs(d))));
            stringBuilder.append(" ");
            stringBuilder.append(context.getString(R.string.distance_ms));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
            stringBuilder.append(String.valueOf(Math.round(WeatherFormatter.mphToKnot(d))));
            stringBuilder.append(" ");
            stringBuilder.append(context.getString(R.string.distance_knot));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
            stringBuilder.append(String.valueOf(Math.round(WeatherFormatter.mphToFts(d))));
            stringBuilder.append(" ");
            stringBuilder.append(context.getString(R.string.distance_fts));
        } else {
            stringBuilder.append(String.valueOf(Math.round(d)));
            stringBuilder.append(" ");
            stringBuilder.append(context.getString(R.string.distance_mi));
        }
        return stringBuilder.toString().trim();
    }

    protected int getWeatherIcon(String summary, String icon) {
        int iconId = WeatherFormatter.getWeatherIcon(icon);
        // A summary containing "Humid" (case-sensitive) replaces the mapped icon. summary must be
        // non-null. The icon lookup runs first either way.
        if (summary.contains("Humid")) {
            return R.drawable.humidity;
        }
        return iconId;
    }

    protected void refreshIfStale(Context context, Address address, WeatherEntity weatherEntity) {
        // A null context, address or entity does nothing.
        if (context != null && address != null && weatherEntity != null) {
            boolean refreshDue = WidgetStore.isRefreshDue(ApplicationModules.getAddressId(address));
            // A refresh needs three things: the store says it is due, there is a network
            // connection, and the last update is at least 1,800,000 ms (30 minutes) away. Because
            // abs is used, a timestamp 30 or more minutes in the future also triggers one; one
            // from 20 minutes ago does not.
            if (refreshDue && UtilsLib.isNetworkConnect(context)
                    && Math.abs(System.currentTimeMillis() - weatherEntity.getUpdatedTime()) >= 30 * 60 * 1000) {
                requestRefresh(context, address);
            }
        }
    }

    protected int getBackgroundResource(Context context, String icon) {
        int widgetDrawableForWeather = BackgroundResolver.widgetDrawableForWeather(icon);
        // When the dark-background preference is on, it replaces the weather-based drawable. The
        // weather lookup still runs first.
        boolean darkModeEnabled = SharedPreference.getBoolean(context, "KEY_DARK_BACKGROUND_ENABLE", false);
        if (darkModeEnabled) {
            widgetDrawableForWeather = R.drawable.dark_widget_bg;
        }
        return widgetDrawableForWeather;
    }

    /**
     * Starts the service only when it is enabled and not running, and stops it only when it is
     * disabled and running. Any other state is left alone, so repeated calls change nothing. A
     * null context is ignored.
     */
    public static void toggleWidgetService(Context context) {
        if (context != null) {
            int serviceEnabled = WeatherFormatter.isWidgetServiceEnabled(context) ? 1 : 0;
            int serviceRunning = UtilsLib.isServiceRunning(context, WidgetService.class) ? 1 : 0;
            if (serviceEnabled != 0 && serviceRunning == 0) {
                WidgetService.startService(context);
            }
            if (serviceEnabled == 0 && serviceRunning != 0) {
                WidgetService.stopService(context);
            }
        }
    }

    // Offset in milliseconds, corrected for daylight saving time.
    protected int getTimeOffset(Address address, WeatherEntity weatherEntity) {
        // The entity's offset is in hours and is converted to ms; for example, "5.5" gives 5.5 ×
        // 3,600,000 = 19,800,000.
        try {
            int offsetMillis = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60.0f * 60.0f * 1000.0f);
            // The current-location address uses the device zone; any other address uses the zone
            // named in the entity.
            if (address.isCurrentAddress) {
                int rawOffset = TimeZone.getDefault().getRawOffset();
                // The offset is replaced only while the zone is in daylight time; otherwise the
                // parsed offset is returned as it is. For example, a zone with a +1h raw offset
                // and 1h of DST gives 7,200,000.
                if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                    rawOffset += TimeZone.getDefault().getDSTSavings();
                    if (offsetMillis != rawOffset) {
                        offsetMillis = rawOffset;
                    }
                }
            } else {
                // An unknown zone id gives GMT, which has no DST, so the parsed offset is kept.
                TimeZone timeZone = TimeZone.getTimeZone(weatherEntity.getTimezone());
                int rawOffset2 = timeZone.getRawOffset();
                if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                    rawOffset2 += timeZone.getDSTSavings();
                    if (offsetMillis != rawOffset2) {
                        offsetMillis = rawOffset2;
                    }
                }
            }
            return offsetMillis;
        } catch (Exception e) {
            DebugLog.loge(e);
            return 0;
        }
    }


    /**
     * Renders every requested widget. A per-widget try/catch stops one failing widget from
     * blocking the rest.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // When updates are not allowed, it returns before doing anything, including the service
        // re-check.
        if (!WeatherFormatter.canUpdateWidgets(context)) {
            return;
        }
        context = ApiKeyProvider.wrapContext(context);
        this.addressCount = ApplicationModules.getAddressList(context).size();
        // Runs before the loop so every updateWidget call sees the current time format and
        // temperature unit.
        updateUnitFormats(context);
        for (int appWidgetId : appWidgetIds) {
            DebugLog.logd("appWidgetId: " + appWidgetId);
            try {
                updateWidget(context, appWidgetManager, appWidgetId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The service check and the list-reload notifications use the wrapped context, after all
        // widgets have been rendered.
        toggleWidgetService(context);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Asks each widget's collection views to reload their data after the main views are set.
        for (int appWidgetId : appWidgetIds) {
            WeatherFormatter.notifyWidgetDataChanged(context, appWidgetId);
        }
    }

    /**
     * Wires every tappable view of a rendered widget. Each broadcast intent carries this widget's
     * id, so onReceive knows which widget to act on. It also sets the visibility of the settings
     * and power-save icons.
     */
    protected void bindClickActions(Context context, RemoteViews remoteViews, int widgetId, Address address) {
        PendingIntent nextIntent = createBroadcastIntent(context, widgetId, "com.weather.forecast.weatherchannel.WIDGET_NEXT");
        PendingIntent previousIntent = createBroadcastIntent(context, widgetId, "com.weather.forecast.weatherchannel.WIDGET_PREVIOUS");
        PendingIntent refreshIntent = createBroadcastIntent(context, widgetId, "com.weather.forecast.weatherchannel.WIDGET_REFRESH");
        // These two use the fixed id 11 instead of widgetId, so all widgets share one intent for
        // each. No onReceive branch matches "fake", so tapping the animation only reaches the
        // service re-check.
        PendingIntent refreshAnimationIntent = createBroadcastIntent(context, 11, "fake");
        PendingIntent powerSaveWarningIntent = createBroadcastIntent(context, 11, "com.weather.forecast.weatherchannelWIDGET_POWER_SAVE_MODE_WARNING");
        remoteViews.setOnClickPendingIntent(R.id.iv_next_widget, nextIntent);
        remoteViews.setOnClickPendingIntent(R.id.iv_previous_widget, previousIntent);
        remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshIntent);
        remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, refreshAnimationIntent);
        remoteViews.setOnClickPendingIntent(R.id.iv_widget_warning, powerSaveWarningIntent);
        PendingIntent hourlyNextIntent = createBroadcastIntent(context, widgetId, "com.weather.forecast.weatherchannel.WIDGET_HOURLY_NEXT");
        PendingIntent dailyNextIntent = createBroadcastIntent(context, widgetId, "com.weather.forecast.weatherchannel.WIDGET_DAILY_NEXT");
        // List items fill in this template when tapped. The template's action extra sends the tap
        // to the HOURLY_NEXT or DAILY_NEXT branch.
        remoteViews.setPendingIntentTemplate(R.id.widget_hourly_list, hourlyNextIntent);
        remoteViews.setPendingIntentTemplate(R.id.widget_daily_list, dailyNextIntent);

        bindCalendarAlarmClicks(context, remoteViews, widgetId);

        // Both activity intents use the same request code. Setting the action to the widget id
        // keeps each widget's root-tap intent apart, so FLAG_UPDATE_CURRENT does not overwrite
        // another widget's extras.
        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(widgetId));
        intent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        intent.setFlags(872448000);
        remoteViews.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, PendingIntent.FLAG_UPDATE_CURRENT, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        Intent settingsIntent = new Intent(context, MainActivity.class);
        settingsIntent.putExtra("OPEN_WIDGET_SETTINGS", "OPEN_WIDGET_SETTINGS");
        settingsIntent.setFlags(872448000);
        remoteViews.setOnClickPendingIntent(R.id.iv_widget_setting, PendingIntent.getActivity(context, PendingIntent.FLAG_UPDATE_CURRENT, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        if (WidgetSettings.isShowSettingOnWidget(context)) {
            remoteViews.setViewVisibility(R.id.iv_widget_setting, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_widget_setting, View.GONE);
        }

        if (WeatherFormatter.isPowerSaveModeActive(context)) {
            remoteViews.setViewVisibility(R.id.iv_widget_warning, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_widget_warning, View.GONE);
        }
    }

    /**
     * Date and time taps go to onReceive, which decides between opening the calendar or alarm and
     * opening the widget settings. Both labels are shown or hidden together according to the
     * date-time setting.
     */
    private void bindCalendarAlarmClicks(Context context, RemoteViews remoteViews, int widgetId) {
        PendingIntent calendarIntent = createBroadcastIntent(context, widgetId, "WIDGET_OPEN_CALENDAR");
        PendingIntent alarmIntent = createBroadcastIntent(context, widgetId, "WIDGET_OPEN_ALARM");
        remoteViews.setOnClickPendingIntent(R.id.tv_widget_date, calendarIntent);
        remoteViews.setOnClickPendingIntent(R.id.tv_widget_hour, alarmIntent);
        int dateTimeVisibility = WidgetSettings.isShowDateTime(context) ? View.VISIBLE : View.GONE;
        remoteViews.setViewVisibility(R.id.tv_widget_date, dateTimeVisibility);
        remoteViews.setViewVisibility(R.id.tv_widget_hour, dateTimeVisibility);
    }

    /**
     * Handles every broadcast this provider gets, including its own click actions. At most one
     * branch below matches, since the action strings are all different.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Called first so the standard widget broadcasts still reach onUpdate, onDeleted and the
        // others.
        super.onReceive(context, intent);
        toggleWidgetService(context);
        String str = "";
        int i = -1;
        // Without extras or an action extra, nothing else happens. A missing widget id stays -1.
        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            if (extras.containsKey("com.weather.forecast.weatherchannel.WIDGET_ACTION")) {
                str = String.valueOf(extras.getString("com.weather.forecast.weatherchannel.WIDGET_ACTION", str));
            }
            if (extras.containsKey("appWidgetId")) {
                i = extras.getInt("appWidgetId", 0);
            }
            if (!str.isEmpty()) {
                DebugLog.loge("[" + i + "]: " + str);
                if (this.renderer == null) {
                    this.renderer = new WidgetNavigator();
                }
                if (str.equals("com.weather.forecast.weatherchannel.WIDGET_NEXT")) {
                    this.renderer.showNextAddress(context, i, getWidgetClass());
                }
                if (str.equals("com.weather.forecast.weatherchannel.WIDGET_PREVIOUS")) {
                    this.renderer.showPreviousAddress(context, i, getWidgetClass());
                }
                // Clears the refreshed mark for the widget's stored address and resolves the
                // address from its id. If the address is found, it stores the mapping again,
                // starts a data refresh and switches the refresh icon to its animation. An address
                // that is not found does nothing.
                if (str.equals("com.weather.forecast.weatherchannel.WIDGET_REFRESH")) {
                    String address_id = WidgetStore.loadAddressId(context, i);
                    WidgetStore.clearRefreshed(address_id);

                    DebugLog.loge("address_id: " + address_id);

                    Address address = ApplicationModules.getAddressByName(context, address_id);
                    if (address != null) {
                        WidgetStore.setAddressId(i, ApplicationModules.getAddressId(address));
                        requestRefresh(context, address);
                        refreshWidget(context, i);
                    }
                }
                // Records the widget id, then asks that widget's lists to reload so their
                // factories can react to the recorded id.
                if (str.equals("com.weather.forecast.weatherchannel.WIDGET_HOURLY_NEXT")) {
                    WidgetStore.hourlyNextWidgetIds.add(String.valueOf(i));
                    WeatherFormatter.notifyWidgetDataChanged(context, i);
                }
                if (str.equals("com.weather.forecast.weatherchannel.WIDGET_DAILY_NEXT")) {
                    WidgetStore.dailyNextWidgetIds.add(String.valueOf(i));
                    WeatherFormatter.notifyWidgetDataChanged(context, i);
                }

                if (str.equals("WIDGET_OPEN_CALENDAR")) {
                    boolean openCalendarOnDateClick = WidgetSettings.isOpenCalendarOnDateClick(context);
                    if (openCalendarOnDateClick) {
                        WeatherFormatter.openCalendar(context);
                    } else {
                        openWidgetSettings(context, i);
                    }
                }
                if (str.equals("WIDGET_OPEN_ALARM")) {
                    boolean openAlarmOnTimeClick = WidgetSettings.isOpenAlarmOnTimeClick(context);
                    if (openAlarmOnTimeClick) {
                        WeatherFormatter.openAlarm(context);
                    } else {
                        openWidgetSettings(context, i);
                    }
                }
                // Must match exactly the string built in bindClickActions, which has no dot before
                // WIDGET.
                if (str.equals("com.weather.forecast.weatherchannelWIDGET_POWER_SAVE_MODE_WARNING")) {
                    Context localizedContext = ApiKeyProvider.wrapContext(context);
                    WeatherFormatter.showToast(localizedContext, R.string.msg_power_save_mode_is_active);
                }

            }
        }
    }

    /**
     * Opens the widget settings screen directly from the receiver context. Any failure to start it
     * is only printed.
     */
    private void openWidgetSettings(Context context, int i) {
        try {
            String address_id = WidgetStore.loadAddressId(context, i);
            Intent intent1 = new Intent(context, SettingActivity.class);
            intent1.setAction(String.valueOf(i));
            intent1.putExtra("KEY_LOCATION_WIDGET", address_id);
            intent1.setFlags(872448000);
            context.startActivity(intent1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the placeholder shown when a widget has no location. It shows the date, the current
     * time in the last stored format and a background. Tapping the root opens settings with the
     * widget id.
     */
    public RemoteViews createEmptyViews(Context context, int i) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);

        remoteViews.setTextViewText(R.id.tv_location_not_found, context.getString(R.string.lbl_location_not_found));

        remoteViews.setTextViewText(R.id.tv_widget_date, formatTime(context, TimeZone.getDefault().getID()));
        // An empty icon still goes through getBackgroundResource, so the dark-background
        // preference applies here too.
        remoteViews.setImageViewResource(R.id.iv_background_widget_empty, getBackgroundResource(context, ""));
        if (this.timeFormat.equals("24h")) {
            remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        } else {
            remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        }

        bindCalendarAlarmClicks(context, remoteViews, i);

        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(i));
        intent.putExtra("appWidgetId", i);
        intent.setFlags(872448000);
        remoteViews.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, PendingIntent.FLAG_UPDATE_CURRENT, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        return remoteViews;
    }

    /**
     * A variant of the placeholder whose background is a bitmap tinted by the stored opacity, not
     * a drawable resource.
     */
    public RemoteViews createTransparentEmptyViews(Context context, int i) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_empty);

        remoteViews.setTextViewText(R.id.tv_location_not_found, context.getString(R.string.lbl_location_not_found));

        remoteViews.setTextViewText(R.id.tv_widget_date, formatTime(context, TimeZone.getDefault().getID()));

        if (this.timeFormat.equals("24h")) {
            remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        } else {
            remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        }

        bindCalendarAlarmClicks(context, remoteViews, i);

        float opacityValue = WidgetSettings.getWidgetOpacity(context);
        setBackgroundAlpha(context, remoteViews, i, opacityValue);

        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(i));
        intent.putExtra("appWidgetId", i);
        intent.setFlags(872448000);
        remoteViews.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, PendingIntent.FLAG_UPDATE_CURRENT, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        return remoteViews;
    }

    /**
     * Connects the daily and hourly lists to their remote view services for this widget.
     */
    @TargetApi(14)
    protected void bindRemoteAdapters(Context context, RemoteViews remoteViews, int widgetId) {
        Intent dailyIntent = new Intent(context, WidgetDailyService.class);
        dailyIntent.putExtra("appWidgetId", widgetId);
        // Putting the intent's own URI in its data makes each widget id's intent distinct. Intent
        // equality ignores extras, so without this the system would reuse one list factory for
        // every widget.
        dailyIntent.setData(Uri.parse(dailyIntent.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setRemoteAdapter(R.id.widget_daily_list, dailyIntent);
        remoteViews.setEmptyView(R.id.widget_daily_list, R.id.view_widget_empty);

        Intent hourlyIntent = new Intent(context, WidgetHourlyService.class);
        hourlyIntent.putExtra("appWidgetId", widgetId);
        hourlyIntent.setData(Uri.parse(hourlyIntent.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setRemoteAdapter(R.id.widget_hourly_list, hourlyIntent);
        remoteViews.setEmptyView(R.id.widget_hourly_list, R.id.view_widget_empty);
    }

    /**
     * Paints a solid dark background at the given opacity, applies a blur and puts the resulting
     * bitmap on the widget. A missing color resource is only logged.
     */
    protected void setBackgroundAlpha(Context context, RemoteViews remoteViews, int i, float opacity) {
        try {
            GradientDrawable drawable = createGradient(context, R.color.dark, R.color.dark);
            // The opacity is taken as 0–1 and mapped to an alpha of 0–255; for example, 0.6 gives
            // round(153.0) = 153.
            drawable.setAlpha(Math.round(opacity * 255.0f));
            // The blur drawable draws onto a canvas backed by this same bitmap, so the bitmap sent
            // to the widget includes the blur.
            Bitmap bitmap = BlurBitmapDrawable.createBitmap(drawable);
            Canvas canvas = new Canvas(bitmap);
            BlurBitmapDrawable blurBitmapDrawable = new BlurBitmapDrawable(bitmap);
            blurBitmapDrawable.setRadius(50.0f);
            blurBitmapDrawable.draw(canvas);
            remoteViews.setImageViewBitmap(R.id.iv_background_widget, bitmap);
        } catch (Resources.NotFoundException e) {
            DebugLog.loge(e);
        }
    }

    private GradientDrawable createGradient(Context context, int color1, int color2) {
        return new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{ContextCompat.getColor(context, color1), ContextCompat.getColor(context, color2)});
    }

    protected void updateUnitFormats(Context context) {
        if (WeatherFormatter.is12HourFormat(context)) {
            this.timeFormat = "12h";
        } else {
            this.timeFormat = "24h";
        }
        if (WeatherFormatter.isFahrenheit(context)) {
            this.temperatureUnit = "F";
        } else {
            this.temperatureUnit = "C";
        }
    }

    /**
     * Builds the broadcast PendingIntent used for every widget click action.
     */
    protected PendingIntent createBroadcastIntent(Context context, int widgetId, String action) {
        // Targets the concrete subclass through getClass, so the broadcast comes back to the
        // provider that rendered the view.
        Intent intent = new Intent(context, getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("appWidgetId", widgetId);
        intent.putExtra("com.weather.forecast.weatherchannel.WIDGET_ACTION", action);
        // Adding the widget id to the action makes each action-and-widget pair a distinct intent;
        // for example, WIDGET_NEXT for widget 42 becomes "…WIDGET_NEXT42". With request code 0,
        // pairs with the same action would otherwise replace each other's extras.
        intent.setAction(action + String.valueOf(widgetId));
        // FLAG_IMMUTABLE stops the extras from being changed later, except through the fill-in
        // from the list templates.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Starts the data service with a refresh marker and the address id. Any failure is logged and
     * the widget is left as it is.
     */
    protected void requestRefresh(Context context, Address address) {
        try {
            String addressId = ApplicationModules.getAddressId(address);
            Intent intent = new Intent(context, WidgetDataService.class);
            intent.putExtra("com.weather.forecast.weatherchannel.WIDGET_REFRESH",
                    "com.weather.forecast.weatherchannel.WIDGET_REFRESH");
            intent.putExtra("ADDRESS_ID", addressId);
            WidgetDataService.startService(context, intent);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    protected void refreshWidget(Context context, int i) {
        // This applies only the two visibility changes to the shown widget, so that only the
        // refresh icons are affected.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        // Shows the spinning icon while the widget id has a stored address mapping; otherwise it
        // shows the static icon. In the refresh path of onReceive, setAddressId runs just before
        // this.
        if (WidgetStore.hasAddressId(i)) {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        // A partial update merges these two visibility changes into the views already on screen,
        // so getLayoutId must return the layout the widget currently uses.
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(i, remoteViews);
    }

    /**
     * Passed to WidgetNavigator when switching to the next or previous address.
     */
    public abstract Class getWidgetClass();

    /**
     * Expected to return 1–4. Any other value skips the height bookkeeping, and every visibility
     * check returns false.
     */
    public abstract int getRowCount();

    /**
     * Used to build the RemoteViews for partial updates in refreshWidget.
     */
    public abstract int getLayoutId(Context context);

    /**
     * Called once per widget id from onUpdate, with the wrapped context and the unit fields
     * already refreshed. Exceptions are caught by the caller.
     */
    public abstract void updateWidget(Context context, AppWidgetManager appWidgetManager, int i);
}
