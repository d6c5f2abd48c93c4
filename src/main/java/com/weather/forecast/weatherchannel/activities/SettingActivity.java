/*
 * Shows the setup screen that leads to MainActivity and stores the choices when Done is tapped.
 * onCreate fetches remote config, marks the first install and starts a background country-code
 * lookup. If KEY_REMEMBER is stored as true, it then forwards straight to MainActivity. Otherwise
 * the detected time and date formats seed the in-memory Settings, the toggles update it, and
 * onDoneClicked saves it, applies the notification and lock-screen choices, refreshes the
 * registries and finishes. The IP-location reply handled in onSuccess presets Fahrenheit, wind and
 * precipitation units by country, and a wind-speed unit picked in the dialog is saved at once.
 */
package com.weather.forecast.weatherchannel.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.MPL.DriftRacerMPLTournament.R;
import com.afollestad.materialdialogs.MaterialDialog;
import com.auto.link.textview.AutoLinkTextView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.RuntimePermissions;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.forecast.weatherchannel.AppConfig;
import com.weather.forecast.weatherchannel.BaseApplication;
import com.weather.forecast.weatherchannel.MainActivity;
import com.weather.forecast.weatherchannel.helper.config.RemoteConfigManager;
import com.weather.forecast.weatherchannel.request.LocationDetector;
import com.weather.forecast.weatherchannel.request.RequestType;
import com.weather.forecast.weatherchannel.request.UrlFetcher;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.news.WeatherNewsHelper;
import com.weather.forecast.weatherchannel.WidgetUtils.CountryCodes;
import com.weather.forecast.weatherchannel.utils.DatePatterns;
import com.weather.forecast.weatherchannel.WidgetUtils.ShareHelper;
import com.weather.forecast.weatherchannel.WidgetUtils.NotificationHelper;
import com.weather.forecast.weatherchannel.WidgetUtils.NotificationChecker;
import com.weather.forecast.weatherchannel.WidgetUtils.PlaceStorage;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;
import com.weather.forecast.weatherchannel.weather.registry.LockScreenRegistry;
import com.weather.forecast.weatherchannel.weather.registry.ScreenStateRegistry;
import com.weather.forecast.weatherchannel.weather.registry.TimeTickRegistry;
import com.weather.forecast.weatherchannel.models.FamousCity;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.Location.Geometry;
import com.weather.forecast.weatherchannel.models.Location.Location;
import com.weather.forecast.weatherchannel.models.LocationNetwork;
import com.weather.forecast.weatherchannel.models.Precipitation;
import com.weather.forecast.weatherchannel.models.Settings;
import com.weather.forecast.weatherchannel.models.WindSpeed;

import java.text.SimpleDateFormat;
import java.util.List;

public class SettingActivity extends BaseActivity {
    /**
     * Holds the choices made through the toggles and by detection. They are written to preferences
     * only in onDoneClicked, so leaving the screen any other way keeps none of them.
     */
    private Settings settings = new Settings();
    private ToggleButton timeFormatToggle;
    private ToggleButton lockScreenToggle;
    private NotificationChecker notificationChecker;
    private ToggleButton temperatureToggle;
    private TextView windSpeedText;
    private AutoLinkTextView shareLocationText;
    private View windSpeedLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ShareHelper.sharedText = "";
        RemoteConfigManager.getInstance().fetchRemoteConfig(getApplicationContext());
        // The flag defaults to true when it is absent, so the first-install hook runs once and the
        // flag is then stored as false.
        if (PreferenceHelper.getBoolean(getContext(),
                "KEY_FIRST_APP_INSTALLED", true)) {
            WeatherNewsHelper.onFirstInstall(getContext());
            PreferenceHelper.saveBoolean(getContext(),
                    "KEY_FIRST_APP_INSTALLED", false);
        }
        // This is started before the redirect check, so the lookup runs even when the screen is
        // skipped.
        loadCountryCode();
        // A remembered setup has already started MainActivity and called finish. Returning here
        // skips all the view wiring below.
        if (this.redirectIfRemembered()) {
            return;
        }
        TextView tvDone = findViewById(R.id.tvDone);
        notificationChecker = new NotificationChecker(getContext());
        temperatureToggle = findViewById(R.id.tgTemperature_setting);
        timeFormatToggle = findViewById(R.id.tg_format_time_setting);
        lockScreenToggle = findViewById(R.id.tgLock_settings);
        windSpeedText = findViewById(R.id.tv_wind_speed_format);
        shareLocationText = findViewById(R.id.tv_share_location_data_description);
        windSpeedLayout = findViewById(R.id.rl_wind_speed_format);
        ToggleButton dailyNotificationToggle = findViewById(R.id.tgNotifi_settings);
        ToggleButton ongoingNotificationToggle = findViewById(R.id.tg_notifi_second_settings);

        // These run before any listener is attached, so a setChecked call inside them fires no
        // listener. That is why they also write to settings directly.
        detectTimeFormat();
        detectDateFormat();
        loadFamousCities();

        // The label falls back to Kmh when no unit is stored, as showWindSpeedDialog does.
        windSpeedText.setText(
            WeatherFormatter.getWindSpeedUnitLabel(
                    getContext(),
                    WindSpeed.valueOf(SharedPreference.getString(
                            getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()))
            )
        );

        assert temperatureToggle != null;
        temperatureToggle.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            onTemperatureChanged(compoundButton, isChecked);
        });

        assert timeFormatToggle != null;
        timeFormatToggle.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            onTimeFormatChanged(compoundButton, isChecked);
        });

        lockScreenToggle.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            onLockScreenChanged(compoundButton, isChecked);
        });

        dailyNotificationToggle.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            onDailyNotificationChanged(compoundButton, isChecked);
        });

        ongoingNotificationToggle.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            onOngoingNotificationChanged(compoundButton, isChecked);
        });

        // The notification toggles stay clickable only while the system allows notifications.
        // Otherwise their state cannot be changed here.
        if (notificationChecker.areNotificationsEnabled()) {
            dailyNotificationToggle.setClickable(true);
            ongoingNotificationToggle.setClickable(true);
        } else {
            dailyNotificationToggle.setClickable(false);
            ongoingNotificationToggle.setClickable(false);
        }

        windSpeedLayout.setOnClickListener(
                v -> onWindSpeedClicked(v)
        );

        shareLocationText.setVisibility(View.GONE);
        // The text starts hidden. It is shown when AppConfig enables it, or later when onSuccess
        // finds a supported country.
        if (AppConfig.shareLocationEnabled) {
            shareLocationText.setVisibility(View.VISIBLE);
        }

        assert tvDone != null;
        tvDone.setOnClickListener(
                v -> onDoneClicked(v)
        );
        setupShareLocationText();
    }

    private void onTemperatureChanged(CompoundButton compoundButton, boolean b) {
        settings.isTemperatureF = b;
    }

    private void onTimeFormatChanged(CompoundButton compoundButton, boolean b) {
        settings.isTimeFormat12 = b;
    }

    private void onLockScreenChanged(CompoundButton compoundButton, boolean b) {
        // Turning the toggle on without overlay permission opens the permission request, but the
        // setting is still recorded as on. onActivityResult unchecks the toggle if permission is
        // still missing afterwards.
        if (b && !RuntimePermissions.checkOverlayPermission(this)) {
            WeatherFormatter.requestLockScreenPermission(this);
        }
        settings.isLockScreen = b;
    }

    private void onDailyNotificationChanged(CompoundButton compoundButton, boolean b) {
        settings.isDailyNotification = b;
    }

    private void onOngoingNotificationChanged(CompoundButton compoundButton, boolean b) {
        settings.isOngoingNotification = b;
    }

    private void onWindSpeedClicked(View v) {
        showWindSpeedDialog();
    }

    private void onDoneClicked(View v) {
        // The next screen is started first, then the choices are stored and applied, and this
        // activity finishes last.
        startActivity(new Intent(getContext(), MainActivity.class));
        overridePendingTransition(R.animator.slidein_left, R.animator.slideout_left);

        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS",
                true, getContext());
        // Storing KEY_REMEMBER as the string true makes redirectIfRemembered skip this screen on
        // later launches.
        PreferenceHelper.saveStringSPR("KEY_REMEMBER",
                "true", getCurrentInstance());
        PreferenceHelper.saveObjectSPR(settings, "KEY_SETTINGS", getContext());
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "" + settings.isTimeFormat12, getCurrentInstance());
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE_F", "" + settings.isTemperatureF, getCurrentInstance());
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", settings.isLockScreen, getContext());
        // The screen receiver is registered only when lock screen is on and overlay permission is
        // held. If the request was denied, the preference is saved as true but no receiver is
        // registered.
        if (settings.isLockScreen && RuntimePermissions.checkOverlayPermission(this)) {
            BaseApplication.registerScreenReceiver(this);
        }
        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "" + settings.isDailyNotification, getContext());
        PreferenceHelper.saveBooleanSPR("KEY_ONGOING_NOTIFICATION", settings.isOngoingNotification, getContext());
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, getContext());

        // When notifications are blocked, neither the daily nor the ongoing notification state is
        // applied, and a toast asks the user to enable notifications.
        if (notificationChecker.areNotificationsEnabled()) {
            if (settings.isDailyNotification) {
                NotificationHelper.enableDailyNotification(getContext());
            } else {
                NotificationHelper.disableDailyNotification(getContext());
            }
        } else {
            Toast.makeText(getContext(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        }

        if (notificationChecker.areNotificationsEnabled()) {
            if (settings.isOngoingNotification) {
                NotificationHelper.showOngoingNotification(getContext());
            } else {
                NotificationHelper.cancelOngoingNotification(getContext());
            }
        } else {
            Toast.makeText(getContext(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        }

        // The registries are refreshed only after every preference above has been written.
        ScreenStateRegistry.refresh();
        TimeTickRegistry.refresh();
        LockScreenRegistry.refresh();
        finish();
    }

    private void setupShareLocationText() {
        try {
            String strPartners = getString(R.string.lbl_partners);
            String strPrivacyPolicy = getString(R.string.lbl_privacy_policy);
            String strPricaySetting = getString(R.string.lbl_share_location_data_description_1);
            String strPricaySetting2 = getString(R.string.lbl_share_location_data_description_2);
            String strPricaySetting3 = getString(R.string.lbl_share_location_data_description_3);
            // Both labels are added as custom patterns. In the assembled sentence they are shown
            // bold, underlined and in white, and they become clickable.
            shareLocationText.addAutoLinkMode(com.auto.link.textview.AutoLinkMode.MODE_CUSTOM);
            shareLocationText.setBoldAutoLinkModes(com.auto.link.textview.AutoLinkMode.MODE_CUSTOM);
            shareLocationText.enableUnderLine();
            shareLocationText.setCustomModeColor(android.support.v4.content.ContextCompat.getColor(this, R.color.white));
            shareLocationText.setCustomRegex(strPartners);
            shareLocationText.setCustomRegex(strPrivacyPolicy);
            // The sentence is description 1, the partners label, description 2, the privacy label
            // followed by a period, then description 3, joined by spaces and trimmed.
            shareLocationText.setText(
                    (strPricaySetting + " " + strPartners + " " + strPricaySetting2 + " " + strPrivacyPolicy + ". " + strPricaySetting3).trim());
            shareLocationText.setAutoLinkOnClickListener(
                    (mode, matchedText) -> onPrivacyLinkClicked(strPartners, mode, matchedText)
            );
        } catch (Exception ex) {
            // Any failure leaves the text without links and only prints the stack trace.
            ex.printStackTrace();
        }
    }

    private void onPrivacyLinkClicked(String strPartners, com.auto.link.textview.AutoLinkMode mode, String matchedText) {
        // Only an exact match on the partners label opens the partners page. Any other matched
        // text opens the policy page.
        if (matchedText.equals(strPartners)) {
            WeatherFormatter.openUrl(this, "https://www.elnezo.com/privacypolicy");
            return;
        }
        WeatherFormatter.openUrl(this, "https://policy.example/app");
    }

    @SuppressLint("CheckResult")
    public void loadCountryCode() {
        // The lookup runs on the io scheduler and the result is delivered on the main thread,
        // where onCountryCodeFetched ignores it. The stored preference is the only lasting effect.
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            fetchCountryCode(emitter);
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(result -> onCountryCodeFetched(result));
    }

    /**
     * Emits exactly one string and then completes, because every failure is caught and turned into
     * an empty value.
     */
    private void fetchCountryCode(ObservableEmitter emitter) throws Exception {
        try {
            UrlFetcher fet = new UrlFetcher();
            String countryCode = fet.fetchUrl("http://gsp1.apple.com/pep/gcc");
            // Only a non-empty reply is stored, so a failed lookup keeps any earlier stored value.
            if (countryCode != null && !countryCode.isEmpty()) {
                SharedPreference.setString(getContext(), "KEY_COUNTRY_CODE_BY_IP", countryCode);
            }
            // A null reply throws here and is caught, so the emitter sends an empty string
            // instead.
            emitter.onNext(countryCode.toLowerCase());
        } catch (Exception e) {
            emitter.onNext("");
        }
        emitter.onComplete();
    }


    private static void onCountryCodeFetched(Object result) throws Exception {

    }

    @SuppressLint("CheckResult")
    public void loadFamousCities() {
        // The same io-then-main-thread pattern as loadCountryCode. Here errors reach logError,
        // which logs only the message.
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            cacheFamousCities(emitter);
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(result -> onFamousCitiesCached(result), throwable -> logError(throwable));
    }

    private void cacheFamousCities(ObservableEmitter emitter) throws Exception {
        try {
            List<FamousCity> cities = ApplicationModules.getInstants().getFamousCities(this);
            // Seeding from the asset file happens only when the database has no famous cities, so
            // a store that is already filled is left alone.
            if (cities == null || cities.isEmpty()) {
                PlaceStorage.insertFamousCities(
                        this, WeatherFormatter.readAssetFile(this, "Famous_Cities")
                );
            }
            emitter.onNext(true);
        } catch (Exception ex) {
            ex.printStackTrace();
            // An exception is sent through the same emitter. After that, onComplete still runs, and the
            // error consumer logs only the message.
            emitter.onError(ex);
        }
        emitter.onComplete();
    }

    private static void onFamousCitiesCached(Boolean result) throws Exception {

    }

    private static void logError(Throwable throwable) throws Exception {
        DebugLog.loge(throwable.getMessage());
    }

    public void detectTimeFormat() {
        try {
            // The current time is formatted with the device's own time format. Only a 12-hour
            // result changes anything; a 24-hour result leaves settings.isTimeFormat12 and the
            // toggle as they were.
            String defaultTimeFormat = DateFormat.getTimeFormat(getApplicationContext()).format(System.currentTimeMillis()).trim();
            // A space in the formatted time means an AM/PM marker is shown.
            if (defaultTimeFormat.contains(" ")) {
                settings.isTimeFormat12 = true;
                timeFormatToggle.setChecked(true);
            }
            DebugLog.loge("defaultTimeFormat: " + defaultTimeFormat);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public void detectDateFormat() {
        try {
            java.text.DateFormat dateFormat;
            // The system date-format setting wins. When it is empty, the locale's medium date
            // format is used instead.
            String format = android.provider.Settings.System.getString(
                    getContentResolver(), android.provider.Settings.System.DATE_FORMAT
            );
            if (TextUtils.isEmpty(format)) {
                dateFormat = DateFormat.getMediumDateFormat(getApplicationContext());
            } else {
                dateFormat = new SimpleDateFormat(format);
            }

            String defaultTimeFormat = dateFormat.format(System.currentTimeMillis()).trim();
            DebugLog.loge("currentTime: " + defaultTimeFormat);

            // Each known pattern formats the current moment, and the first whose text equals the
            // device's rendering is stored as DATE_FORMAT. If none matches, nothing is stored.
            for (int i = 0; i < DatePatterns.dateFormats.length; ++i) {
                String dateTime = UtilsLib.getDateTime(
                        System.currentTimeMillis(), DatePatterns.dateFormats[i]
                ).trim();

                if (dateTime.equals(defaultTimeFormat)) {
                    SharedPreference.setString(this, "DATE_FORMAT", DatePatterns.dateFormats[i]);
                    DebugLog.loge("Date pattern: " + DatePatterns.dateFormats[i]);
                    break;
                }
            }

        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private void showWindSpeedDialog() {
        List<String> list = WindSpeed.getList(getContext());
        int selected = 0;
        // Preselection compares the stored name with WindSpeed.values() in order and keeps index 0
        // when nothing matches.
        String selectedText = SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        for (int i = 0; i < WindSpeed.values().length; ++i) {
            if (selectedText.equals(WindSpeed.values()[i].toString())) {
                selected = i;
            }
        }
        MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .title(R.string.lbl_choose_wind_speed_unit)
                .items(list)
                .itemsCallbackSingleChoice(selected, (dialog1, itemView, which, text) -> {
                    onWindSpeedSelected(dialog1, itemView, which, text);
                    return true;
                })
                .negativeText(R.string.button_cancel)
                .build();
        dialog.show();
    }

    private boolean onWindSpeedSelected(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        // Dialog positions 0 to 4 map to fixed units and are saved at once, independent of the
        // Done button. Any other position changes nothing.
        if (which == 0) {
            SharedPreference.setString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Mph.toString());
            windSpeedText.setText(WeatherFormatter.getWindSpeedUnitLabel(getContext(), WindSpeed.Mph));
        } else if (which == 1) {
            SharedPreference.setString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
            windSpeedText.setText(WeatherFormatter.getWindSpeedUnitLabel(getContext(), WindSpeed.Kmh));
        } else if (which == 2) {
            SharedPreference.setString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Ms.toString());
            windSpeedText.setText(WeatherFormatter.getWindSpeedUnitLabel(getContext(), WindSpeed.Ms));
        } else if (which == 3) {
            SharedPreference.setString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Knot.toString());
            windSpeedText.setText(WeatherFormatter.getWindSpeedUnitLabel(getContext(), WindSpeed.Knot));
        } else if (which == 4) {
            SharedPreference.setString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Fts.toString());
            windSpeedText.setText(WeatherFormatter.getWindSpeedUnitLabel(getContext(), WindSpeed.Fts));
        }
        return true;
    }

    public boolean redirectIfRemembered() {
        // A missing value, or any string other than true, parses to false, and the screen is
        // shown.
        boolean remember = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", this));
        if (remember) {
            Intent intent = new Intent(this,
                    MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The widget location extra is forwarded, and KEY_HAS_WIDGET is set only when that
            // extra is present.
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("KEY_LOCATION_WIDGET")) {
                intent.putExtra("KEY_LOCATION_WIDGET", getIntent().getExtras().getString("KEY_LOCATION_WIDGET"));
                intent.putExtra("KEY_HAS_WIDGET", true);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            // Zero transition animations together with FLAG_ACTIVITY_NO_ANIMATION make the
            // redirect appear without a transition.
            this.overridePendingTransition(0, 0);
            this.finish();
        }
        return remember;
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String message) {
        super.onSuccess(requestType, response, message);
        // Only IP-location replies whose body contains country_code are parsed. Other request
        // types and replies are ignored.
        if (requestType.equals(RequestType.CURRENT_LOCATION_IP) && response.contains("country_code")) {
            try {
                Gson gson = new Gson();
                JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
                LocationNetwork locationNetwork = gson.fromJson(jsonObject, new TypeToken<LocationNetwork>() {
                }.getType());
                // Stays empty when the parsed reply is null, so none of the country checks below
                // can match a real code.
                String country_code = "";
                if (locationNetwork != null) {
                    country_code = locationNetwork.country_code;
                    Address address = ApplicationModules.getCurrentAddress(getContext());
                    // With no stored current address, a new one marked as the current address is
                    // built.
                    if (address == null) {
                        address = new Address();
                        address.isCurrentAddress = true;
                    }
                    // If filling the address throws, a missing formatted address falls back to the
                    // current-location label. The address is saved again below in either case.
                    try {
                        address.setCountry_code(locationNetwork.country_code);
                        address.setFormatted_address(locationNetwork.getCity() + "," + locationNetwork.getCountry());
                        address.setGeometry(new Geometry(new Location(locationNetwork.getLatitude(), locationNetwork.getLongitude())));
                        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", getContext());
                        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, this);
                    } catch (Exception ex) {
                        if (address.getFormatted_address() == null
                                || address.getFormatted_address().isEmpty()) {
                            address.setFormatted_address(getString(R.string.txt_current_location));
                        }
                    }
                    PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", getContext());
                }
                // A supported country can only reveal the share-location text here; it never hides
                // it.
                if (WeatherFormatter.isShareLocationSupported(country_code)) {
                    shareLocationText.setVisibility(View.VISIBLE);
                }
                // The first match in localeCountryCodes checks the temperature toggle, whose
                // listener also sets isTemperatureF. A country that is not listed leaves the
                // toggle as it was.
                for (int i = 0; i < CountryCodes.localeCountryCodes.length; ++i) {
                    if (CountryCodes.localeCountryCodes[i].equals(country_code)) {
                        settings.isTemperatureF = true;
                        temperatureToggle.setChecked(true);
                        break;
                    }
                }
                // A match in alternateCountryCodes stores mph and inches at once and updates the
                // label, replacing any wind unit chosen earlier.
                for (int i = 0; i < CountryCodes.alternateCountryCodes.length; ++i) {
                    if (CountryCodes.alternateCountryCodes[i].equals(country_code)) {
                        SharedPreference.setString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Mph.toString());
                        SharedPreference.setString(getContext(), "PRECIPITATION_UNIT", Precipitation.in.toString());
                        windSpeedText.setText(WeatherFormatter.getWindSpeedUnitLabel(getContext(), WindSpeed.Mph));
                        break;
                    }
                }

            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Detection starts on every resume with this activity as the listener, so onSuccess may
        // run more than once.
        new LocationDetector(this).detectLocation(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When a result with request code 1102 arrives and overlay permission is still missing,
        // the toggle is unchecked. Its listener then sets isLockScreen back to false.
        if (requestCode == 1102
                && !RuntimePermissions.checkOverlayPermission(this)) {
            lockScreenToggle.setChecked(false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected synchronized void finishActivity() {
        super.finishActivity();
        finish();
    }
}
