/*
 * Collects static helpers shared by the weather screens and widgets. They cover text and unit
 * formatting for temperature, wind, pressure, UV, moon phase and icons; reads of user settings
 * from preferences; intents that open other apps; device-state queries; and widget refresh. Units
 * are read from preferences on every call, so a settings change applies to the next format. The
 * held state is defaultBackground and a single tracked loading dialog, which showLoadingDialog and
 * hideLoadingDialog replace and clear.
 */
package com.weather.forecast.weatherchannel.WidgetUtils;

import android.app.Activity;
import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.UserManager;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.MPL.DriftRacerMPLTournament.R;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.utility.SharedPreference;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.models.Pressure;
import com.weather.forecast.weatherchannel.models.WindSpeed;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;
import com.weather.forecast.weatherchannel.utils.DatePatterns;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class WeatherFormatter {

    /**
     * Set by initDefaultBackground and stays 0 until that method is called.
     */
    public static int defaultBackground;
    /**
     * Static, so at most one tracked dialog exists per process, and it keeps the context it was
     * built with until it is hidden.
     */
    private static MaterialDialog loadingDialog;

    public static void initDefaultBackground() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Hours 6 through 17 pick the day background; for example, both 18:00 and 05:59 pick the
        // night one.
        defaultBackground = hour >= 6 && hour < 18 ? R.drawable.bg_clear_day : R.drawable.bg_night;
    }

    public static String encodeParam(String query) {
        // URL_SAFE with NO_WRAP and NO_PADDING gives a single line that uses - and _ and has no
        // trailing =, so it can be put in a URL as is.
        return Base64.encodeToString(query.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public static String decodeResponse(String body) {
        if (body == null) return null;
        try {
            // Trims surrounding whitespace first. Returns null for null input and for text that is
            // not valid Base64.
            return new String(Base64.decode(body.trim(), Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            // Falls back to the unencoded text if encoding throws.
            return text;
        }
    }

    public static String formatDay(long millis, String timeZoneId, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        if (timeZoneId != null) format.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        return format.format(millis);
    }

    public static String formatDayDate(long timeSeconds, String timeZoneId, Context context) {
        // Takes seconds, not milliseconds, and multiplies by 1000 before delegating.
        return TimeFormatter.formatDate(context, timeSeconds * 1000L, timeZoneId);
    }

    public static String formatDate(Context context, long millis) {
        return TimeFormatter.formatDate(context, millis, TimeZone.getDefault().getID());
    }

    public static String getTimePattern(Context context) {
        // Defaults to the first entry of DatePatterns.dateFormats when nothing is saved.
        return SharedPreference.getString(context, "DATE_FORMAT", DatePatterns.dateFormats[0]);
    }

    public static long getCurrentTimeSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    public static WeatherEntity parseWeather(String json) {
        try {
            // Returns null instead of throwing when the JSON is malformed.
            return new Gson().fromJson(json, WeatherEntity.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isFahrenheit(Context context) {
        // These flags are stored as strings, so any text other than "true" (ignoring case) reads
        // as false.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE_F", context));
    }

    public static boolean is12HourFormat(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
    }

    public static boolean isOngoingNotificationEnabled(Context context) {
        // Unlike the string-backed flags, this one and the current-location flag are read as
        // stored booleans.
        return PreferenceHelper.getBooleanSPR("KEY_ONGOING_NOTIFICATION", context);
    }

    public static boolean isDailyNotificationEnabled(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context));
    }

    public static boolean isCurrentLocationEnabled(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context);
    }

    public static boolean isFullAddressEnabled(Context context) {
        return SharedPreference.getBoolean(context, "SHOW_FULL_ADDRESS", false);
    }

    public static boolean shouldScrollHourlyToStart(Context context) {
        return SharedPreference.getBoolean(context, "SCROLL_HOURLY_TO_START", true);
    }

    public static boolean isShareLocationSupported(String countryCode) {
        // Returns true only for the country code "US", in any case.
        return "US".equalsIgnoreCase(countryCode);
    }

    public static String getSuggestedLanguage(Context context, String isoCountry) {
        // key_language_support lists the supported codes. For each available locale of the given
        // country, the code "language-COUNTRY" is tried first, then the bare language, and the
        // first hit is returned. For "BR", "pt-BR" wins if listed, else "pt". A null country or no
        // match gives "en".
        List<String> codes = java.util.Arrays.asList(context.getResources().getStringArray(R.array.key_language_support));
        if (isoCountry != null) {
            for (Locale locale : Locale.getAvailableLocales()) {
                if (!locale.getCountry().equalsIgnoreCase(isoCountry)) continue;
                String full = locale.getLanguage() + "-" + locale.getCountry();
                if (codes.contains(full)) return full;
                if (codes.contains(locale.getLanguage())) return locale.getLanguage();
            }
        }
        return "en";
    }

    public static String capitalize(String text) {
        if (TextUtils.isEmpty(text)) return text;
        // Upper-cases only the first character, using the default locale; null or empty text is
        // returned unchanged.
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    public static String normalizeText(String text) {
        if (text == null) return "";
        // Lower-cases the text, decomposes it with NFD and strips the combining marks, so "Hà Nội"
        // becomes "ha noi". The letter đ has no decomposition, so it is replaced by hand.
        String s = java.text.Normalizer.normalize(text.toLowerCase(Locale.ENGLISH), java.text.Normalizer.Form.NFD)
                .replaceAll("\\p{M}+", "").replace('đ', 'd');
        // Each run of characters that are not letters or digits collapses to one space, and the
        // ends are trimmed; for example, "st. john's" becomes "st john s".
        return s.replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }

    public static String readAssetFile(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static String readLocalCities(Context context, String countryCode) {
        // The asset name is "Local_Cities_" plus the upper-cased code, so "vn" reads
        // Local_Cities_VN; countryCode must not be null.
        return readAssetFile(context, "Local_Cities_" + countryCode.toUpperCase(Locale.ENGLISH));
    }

    public static double fahrenheitToCelsius(double fahrenheit) {
        // Example: 212 °F gives (212 - 32) * 5 / 9 = 100.
        return (fahrenheit - 32) * 5 / 9;
    }

    public static double inchToMillimeter(double inch) {
        return inch * 25.4;
    }

    public static double mphToKmh(double mph) {
        // These converters all take miles per hour: 10 mph gives 16.09 km/h, 4.47 m/s, 8.69 kn or
        // 14.67 ft/s.
        return mph * 1.609344;
    }

    public static double mphToMs(double mph) {
        return mph * 0.44704;
    }

    public static double mphToKnot(double mph) {
        return mph * 0.868976;
    }

    public static double mphToFts(double mph) {
        return mph * 1.466667;
    }

    public static double mbarToMmHg(double mbar) {
        // Example: 1013.25 mbar gives about 760 mmHg, or 29.92 inHg with the next converter.
        return mbar * 0.750062;
    }

    public static double mbarToInHg(double mbar) {
        return mbar * 0.02953;
    }

    public static String formatPressure(Context context, double mbar) {
        // The stored unit name is compared with the Pressure enum names. mmHg, hPa and mbar are
        // rounded to whole numbers, inHg keeps two decimals in the default locale's number format,
        // and any unknown name falls back to mbar.
        String unit = SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString());
        if (unit.equals(Pressure.mmHg.toString())) {
            return Math.round(mbarToMmHg(mbar)) + " " + context.getString(R.string.unit_mmHg);
        } else if (unit.equals(Pressure.inHg.toString())) {
            return String.format("%.2f", mbarToInHg(mbar)) + " " + context.getString(R.string.unit_inHg);
        } else if (unit.equals(Pressure.hPa.toString())) {
            return Math.round(mbar) + " " + context.getString(R.string.unit_hPa);
        }
        return Math.round(mbar) + " " + context.getString(R.string.unit_mbar);
    }

    public static String getWindSpeedUnitLabel(Context context, WindSpeed windSpeed) {
        // Miles per hour is the default branch, so any unit not listed gets the mi label.
        switch (windSpeed) {
            case Kmh:
                return context.getString(R.string.distance_km);
            case Ms:
                return context.getString(R.string.distance_ms);
            case Knot:
                return context.getString(R.string.distance_knot);
            case Fts:
                return context.getString(R.string.distance_fts);
            default:
                return context.getString(R.string.distance_mi);
        }
    }

    public static String formatWindSpeed(Context context, double mph) {
        // The default unit is Kmh. valueOf throws IllegalArgumentException if the stored name
        // matches no WindSpeed constant.
        WindSpeed unit = WindSpeed.valueOf(SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()));
        double value;
        switch (unit) {
            case Kmh:
                value = mphToKmh(mph);
                break;
            case Ms:
                value = mphToMs(mph);
                break;
            case Knot:
                value = mphToKnot(mph);
                break;
            case Fts:
                value = mphToFts(mph);
                break;
            default:
                value = mph;
        }
        // Example: 10 mph with Kmh stored gives 16.09, shown as 16 followed by the km label.
        return Math.round(value) + " " + getWindSpeedUnitLabel(context, unit);
    }

    public static String getWindDirection(double bearing, Context context) {
        String[] directions = context.getResources().getStringArray(R.array.wind_directions);
        // Normalises the bearing into 0 to 360, so -45 becomes 315, then picks one of 16 sectors,
        // each 22.5° wide. For 350°, 350 / 22.5 = 15.56 rounds to 16, which % 16 wraps to 0. The
        // array needs at least 16 entries.
        int index = (int) Math.round((((bearing % 360) + 360) % 360) / 22.5) % 16;
        return directions[index];
    }

    public static String getUvIndexLevel(Context context, double uvIndex) {
        // Thresholds: below 3 is low, 3 up to 6 moderate, 6 up to 8 high, 8 up to 11 very high, 11
        // and above extreme.
        if (uvIndex < 3) return context.getString(R.string.uv_low);
        if (uvIndex < 6) return context.getString(R.string.uv_moderate);
        if (uvIndex < 8) return context.getString(R.string.uv_high);
        if (uvIndex < 11) return context.getString(R.string.uv_very_high);
        return context.getString(R.string.uv_extreme);
    }

    public static String getUvIndexText(Context context, double uvIndex) {
        // The number is truncated toward zero while the level uses the exact value, so 5.9 shows
        // as 5 with the moderate label.
        return (int) uvIndex + " (" + getUvIndexLevel(context, uvIndex) + ")";
    }

    public static String getPrecipTypeText(Context context, String precipType) {
        if ("snow".equals(precipType)) return context.getString(R.string.precip_snow);
        if ("sleet".equals(precipType)) return context.getString(R.string.precip_sleet);
        // Any type other than snow or sleet, including null, is shown as rain.
        return context.getString(R.string.precip_rain);
    }

    private static int moonPhaseIndex(double phase) {
        // Uses only the fractional part of the phase, scaled to eighths and rounded. For 0.97,
        // 0.97 * 8 = 7.76 rounds to 8, which wraps to 0, so both ends of the cycle map to the
        // first entry. The order of R.array.moon_phases and of the icon array below must match
        // this index.
        return (int) Math.round((phase - Math.floor(phase)) * 8) % 8;
    }

    public static String getMoonPhaseName(double phase, Context context) {
        return context.getResources().getStringArray(R.array.moon_phases)[moonPhaseIndex(phase)];
    }

    public static int getMoonPhaseIcon(double phase) {
        int[] icons = {R.drawable.ic_moon_new, R.drawable.ic_moon_waxing_crescent, R.drawable.ic_moon_first_quarter,
                R.drawable.ic_moon_waxing_gibbous, R.drawable.ic_moon_full, R.drawable.ic_moon_waning_gibbous,
                R.drawable.ic_moon_last_quarter, R.drawable.ic_moon_waning_crescent};
        return icons[moonPhaseIndex(phase)];
    }

    public static String getSummaryText(String summary, Context context) {
        if (summary == null) return "";
        // Builds a resource name by lower-casing the summary and turning each run of
        // non-alphanumerics into an underscore, so "Partly Cloudy" becomes summary_partly_cloudy.
        // If no such string resource exists, the original summary is returned untranslated.
        String key = "summary_" + summary.trim().toLowerCase(Locale.ENGLISH).replaceAll("[^a-z0-9]+", "_");
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? summary : context.getString(id);
    }

    public static int getWeatherIcon(String icon) {
        // Null and unknown icon names both fall back to the cloudy drawable.
        if (icon == null) return R.drawable.ic_cloudy_max;
        switch (icon) {
            case "clear-day":
                return R.drawable.ic_clear_day;
            case "clear-night":
                return R.drawable.ic_clear_night;
            case "rain":
                return R.drawable.ic_rain_weather;
            case "snow":
                return R.drawable.ic_snow;
            case "sleet":
                return R.drawable.ic_sleet;
            case "wind":
                return R.drawable.ic_wind_weather;
            case "fog":
                return R.drawable.ic_fog;
            case "partly-cloudy-day":
                return R.drawable.ic_partly_cloudy_day;
            case "partly-cloudy-night":
                return R.drawable.ic_partly_cloudy_night;
            default:
                return R.drawable.ic_cloudy_max;
        }
    }

    public static int getWeatherIcon(String summary, String icon, boolean humidIcon) {
        // The humidity icon wins only when it is requested and the summary contains "Humid" with
        // that exact capitalisation.
        if (humidIcon && summary != null && summary.contains("Humid")) return R.drawable.humidity;
        return getWeatherIcon(icon);
    }

    public static boolean hasText(TextView view) {
        return view != null && !TextUtils.isEmpty(view.getText());
    }

    public static boolean isTextTruncated(TextView view) {
        Layout layout = view.getLayout();
        // Checks only the last laid-out line for an ellipsis; before layout, when there is no
        // layout, it returns false.
        return layout != null && layout.getLineCount() > 0 && layout.getEllipsisCount(layout.getLineCount() - 1) > 0;
    }

    public static void setViewSize(Context context, View view, int widthPercent, int heightPercent) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Percentages are of the full display size: 50 on a screen 1080 pixels wide sets the width
        // to 540. Zero or a negative value leaves that dimension as it was.
        if (widthPercent > 0) params.width = context.getResources().getDisplayMetrics().widthPixels * widthPercent / 100;
        if (heightPercent > 0) params.height = context.getResources().getDisplayMetrics().heightPixels * heightPercent / 100;
        view.setLayoutParams(params);
    }

    public static void loadImage(Context context, int drawableRes, ImageView view, boolean fadeIn) {
        view.setImageResource(drawableRes);
        // The image is set first, so the optional fade-in animates the new drawable.
        if (fadeIn) view.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
    }

    public static int getPreviewState() {
        return R.drawable.ic_widget;
    }

    public static MaterialDialog createLoadingDialog(Activity activity) {
        // Builds an indeterminate progress dialog that cannot be cancelled. The caller must show
        // and dismiss it, unlike showLoadingDialog, which tracks its own dialog.
        return new MaterialDialog.Builder(activity).content(R.string.alert_loading_data).progress(true, 0).cancelable(false).build();
    }

    public static void showLoadingDialog(Context context, String message) {
        // Dismisses any dialog already tracked, so at most one loading dialog is held at a time.
        hideLoadingDialog();
        loadingDialog = new MaterialDialog.Builder(context).content(message).progress(true, 0).cancelable(false).show();
    }

    public static void hideLoadingDialog() {
        // If dismiss throws, the exception is ignored, and the reference is cleared in every case.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
        loadingDialog = null;
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    private static void startActivity(Context context, Intent intent) {
        // Adds NEW_TASK for non-Activity contexts, and prints rather than throws when no app
        // handles the intent.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void openUrl(Context context, String url) {
        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openCalendar(Context context) {
        // makeMainSelectorActivity asks the system for the main activity of any app in the
        // calendar category.
        startActivity(context, Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALENDAR));
    }

    public static void openAlarm(Context context) {
        startActivity(context, new Intent(AlarmClock.ACTION_SHOW_ALARMS));
    }

    public static void requestLockScreenPermission(Activity activity) {
        // 1102 is the request code that MainActivity.onActivityResult checks in order to read back
        // the overlay permission.
        activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())), 1102);
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // True if either GPS or network location is on; false if the location service is
        // unavailable.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean isScreenOn(Context context) {
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return manager != null && manager.isInteractive();
    }

    public static boolean isPowerSaveModeActive(Context context) {
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return manager != null && manager.isPowerSaveMode();
    }

    public static boolean isAppRunning(Context context, String packageName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.processName.equals(packageName)
                    && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) return true;
        }
        return false;
    }

    public static boolean canUpdateWidgets(Context context) {
        // Below Android N the check is skipped and the result is always true; from N on, it is
        // true only once the user has unlocked the device.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                || ((UserManager) context.getSystemService(Context.USER_SERVICE)).isUserUnlocked();
    }

    private static List<ComponentName> widgetProviders(Context context) {
        List<ComponentName> providers = new ArrayList<>();
        // Finds this package's own receivers that answer APPWIDGET_UPDATE, which are its widget
        // providers.
        Intent query = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(query, 0)) {
            providers.add(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        }
        return providers;
    }

    public static boolean isWidgetServiceEnabled(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (ComponentName provider : widgetProviders(context)) {
            // Returns true as soon as any provider has at least one placed widget.
            if (manager.getAppWidgetIds(provider).length > 0) return true;
        }
        return false;
    }

    public static void updateWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (ComponentName provider : widgetProviders(context)) {
            int[] ids = manager.getAppWidgetIds(provider);
            // Skips providers with no placed widgets. Each other provider gets an explicit update
            // broadcast that lists all of its widget ids.
            if (ids.length == 0) continue;
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.setComponent(provider);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(intent);
        }
    }

    public static void notifyWidgetDataChanged(Context context, int appWidgetId) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Asks the given widget to reload the data of both collection views with these ids.
        manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_hourly_list);
        manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_daily_list);
    }
}
