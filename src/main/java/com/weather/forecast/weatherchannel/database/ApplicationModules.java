/*
 * Persists the app's data in shared preferences as JSON text. It keeps the user's address list,
 * with an optional current-location entry first, two city lists used for offline search, earlier
 * search results, and per-address and per-hour weather caches. Static methods build the address
 * list by putting the current address stored under KEY_OBJECT_ADDRESS ahead of the list kept by
 * Preference. Instance methods, reached through the lazily created shared instance, read one whole
 * JSON blob under a fixed key, change it and write it back whole. Local search and hourly cleanup
 * run on an IO thread and report on the main thread. Cached weather whose stored language differs
 * from the app language is read back as null.
 */
package com.weather.forecast.weatherchannel.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.MPL.DriftRacerMPLTournament.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.utility.DataUtils;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.forecast.weatherchannel.helper.config.RemoteConfigManager;
import com.weather.forecast.weatherchannel.WidgetUtils.ApiKeyProvider;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;
import com.weather.forecast.weatherchannel.models.FamousCity;
import com.weather.forecast.weatherchannel.models.LocalCity;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.Location.Geometry;
import com.weather.forecast.weatherchannel.models.Location.Location;
import com.weather.forecast.weatherchannel.models.search.SearchAddress;
import com.weather.forecast.weatherchannel.models.search.SearchAddressEntity;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;
import com.weather.forecast.weatherchannel.service.OngoingNotificationService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationModules {
    private static final String FAMOUS_CITIES = "FAMOUS_CITIES_DATA";
    /**
     * Holds one JSON object that maps an address id, as built by getAddressId, to the
     * WeatherEntity serialized by Gson and stored as a string value, not as a nested object.
     */
    private static final String WEATHER_DATA = "com.weather.forecast.weatherchannelWEATHER_DATA";
    /**
     * Maps "<time>_<addressId>" to a nested JSON object of WeatherEntity;
     * clearOldDataOfHourlyWeather depends on both the number prefix and the nested-object form.
     */
    private static final String HOURLY_WEATHER_DATA_BY_TIME = "com.weather.forecast.weatherchannelHOURLY_WEATHER_DATA_BY_TIME";
    private static final String LOCAL_CITIES = "LOCAL_CITIES_DATA";
    /**
     * These three keys work together: ADDRESS_SEARCHED maps "<lat>ll<lng>" to a stored
     * SearchAddressEntity, ADDRESS_NAME_SEARCH maps a normalized address name to that key, and
     * ADDRESS_KEY_SEARCH maps a normalized query to that key.
     */
    private static final String ADDRESS_SEARCHED = "ADDRESS_SEARCHED";
    private static final String ADDRESS_NAME_SEARCH = "ADDRESS_NAME_SEARCH";
    private static final String ADDRESS_KEY_SEARCH = "ADDRESS_KEY_SEARCH";
    private static ApplicationModules applicationModules;


    /**
     * Created on the first call and then reused; the instance has no fields of its own, so all
     * state lives in preferences.
     */
    public static ApplicationModules getInstants() {
        if (applicationModules == null) {
            applicationModules = new ApplicationModules();
        }
        return applicationModules;
    }

    /**
     * The current-location entry always gets the fixed id "CURRENT_ADDRESS" whatever its text, so
     * its cache key stays the same as the place changes. Other entries use their trimmed formatted
     * address, for example " Paris " gives "Paris". A null address throws inside the try and
     * yields "".
     */
    public static String getAddressId(Address address) {
        try {
            StringBuilder sb = new StringBuilder();
            if (address.isCurrentAddress)
                sb.append("CURRENT_ADDRESS");
            else
                sb.append(address.getFormatted_address());
            return sb.toString().trim();
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
        return "";
    }


    /**
     * Order matters: when the KEY_CURRENT_LOCATION flag is on, the current entry is always at
     * index 0, which is what isFirstAddress checks, and the saved addresses follow in their stored
     * order. Any exception, including one from Preference, gives an empty list.
     */
    public static List<Address> getAddressList(Context context) {
        try {
            List<Address> mListAddress = new ArrayList<>();

            if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context)) {
                Address address = getCurrentAddress(context);
                // Without a stored location that has geometry, a placeholder with the localized
                // label keeps the current-location slot in the list; because isCurrentAddress is
                // set, its id is still "CURRENT_ADDRESS".
                if (address == null || address.getGeometry() == null) {
                    address = new Address();
                    address.setFormatted_address(context.getString(R.string.txt_current_location));
                    address.isCurrentAddress = true;
                }
                mListAddress.add(address);
            }
            mListAddress.addAll(com.weather.forecast.weatherchannel.database.Preference.getAddressList(context));
            DebugLog.logd("mListAddress: " + mListAddress.size());
            return mListAddress;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ArrayList<>();
    }


    /**
     * Resolves ids made by getAddressId back to entries: saved entries match on formatted address
     * text, and the current entry also matches the literal "CURRENT_ADDRESS". The first match in
     * list order wins, and an exception on one entry only skips that entry.
     */
    public static Address getAddressByName(Context context, String addressName) {
        if (context == null || addressName == null)
            return null;
        List<Address> list = ApplicationModules.getAddressList(context);
        if (list == null || list.isEmpty()) return null;
        for (Address ad : list) {
            try {
                if (ad != null && ad.getFormatted_address().equals(addressName)) {
                    return ad;
                }
                if (ad.isCurrentAddress) {
                    if (addressName.equals("CURRENT_ADDRESS")) {
                        return ad;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The stored JSON is read and isCurrentAddress is set on every read, so the returned object
     * always maps to the "CURRENT_ADDRESS" id. A missing value or a parse failure gives null.
     */
    public static Address getCurrentAddress(Context mContext) {
        try {
            Address adr = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", new TypeToken<Address>() {
            }.getType(), mContext);
            if (adr != null) {
                adr.isCurrentAddress = true;
            }
            return adr;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Rebuilds the whole address list on each call. With current location on, only
     * "CURRENT_ADDRESS" matches; otherwise the first saved address text does. An empty list gives
     * false.
     */
    public static boolean isFirstAddress(Context applicationContext, String addressId) {
        List<Address> lstAddress = ApplicationModules.getAddressList(applicationContext);
        if (!UtilsLib.isEmptyList(lstAddress)) {
            return TextUtils.equals(ApplicationModules.getAddressId(lstAddress.get(0)), addressId);
        } else
            return false;
    }

    /**
     * Replaces the whole stored list with the given one; a null context or list leaves the stored
     * value unchanged.
     */
    public void insertLocalCities(Context context, List<LocalCity> cities) {
        if (context == null || cities == null) {
            return;
        }
        Gson gson = new Gson();
        String result = gson.toJson(cities);
        SharedPreference.setString(context, LOCAL_CITIES, result);
    }

    public void insertFamousCity(final Context context, List<FamousCity> lstCities) {
        if (context == null || lstCities == null) {
            return;
        }
        Gson gson = new Gson();
        String cities = gson.toJson(lstCities);
        DebugLog.logd("cities: " + lstCities.size());
        SharedPreference.setString(context, FAMOUS_CITIES, cities);
    }

    /**
     * An empty stored string gives an empty list, and malformed JSON is caught and also gives an
     * empty list, so callers can loop without checks.
     */
    public List<LocalCity> getLocalCities(Context context) {
        try {
            if (context == null) return new ArrayList<>();
            String localCities = SharedPreference.getString(context, LOCAL_CITIES, "");
            List<LocalCity> cities = new ArrayList<>();
            if (!localCities.isEmpty()) {
                Gson gson = new Gson();
                Type type = new TypeToken<List<LocalCity>>() {
                }.getType();
                cities = gson.fromJson(localCities, type);
            }
            return cities;
        } catch (JsonSyntaxException ignored) {
        }
        return new ArrayList<>();
    }

    /**
     * Same as getLocalCities, but any exception, not only a JSON syntax error, is logged and
     * mapped to an empty list.
     */
    public List<FamousCity> getFamousCities(Context context) {
        try {
            if (context == null) return new ArrayList<>();
            String localCities = SharedPreference.getString(context, FAMOUS_CITIES, "");
            List<FamousCity> cities = new ArrayList<>();
            if (!localCities.isEmpty()) {
                Gson gson = new Gson();
                Type type = new TypeToken<List<FamousCity>>() {
                }.getType();
                cities = gson.fromJson(localCities, type);
            }
            return cities;
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
        return new ArrayList<>();
    }

    /**
     * Results keep source order: earlier search results first, then famous cities, then local
     * cities, with no removal of duplicates across sources. Each city's search_name is matched
     * against the normalized query. On error the listener still gets onSuccess with an empty list,
     * so callers never see the failure.
     */
    @SuppressLint("CheckResult")
    public void searchLocal(final Context context, final String query, final SearchLocalListener listener) {
        Observable.create(emitter -> {
            try {
                List<Address> lstAddress = new ArrayList<>();
                searchAddressHaveBeenSearchedInLocal(context, query, lstAddress);
                List<FamousCity> famousCityList = getFamousCities(context);
                List<LocalCity> localCityList = getLocalCities(context);
                for (int i = 0; i < famousCityList.size(); i++) {
                    if (isMatch(famousCityList.get(i).search_name, WeatherFormatter.normalizeText(query))) {
                        Address address = new Address();
                        Location location = new Location(famousCityList.get(i).latitude, famousCityList.get(i).longitude);
                        address.setFormatted_address(famousCityList.get(i).address_name);
                        address.setGeometry(new Geometry(location));
                        lstAddress.add(address);
                    }
                }
                for (int i = 0; i < localCityList.size(); i++) {
                    if (isMatch(localCityList.get(i).search_name, WeatherFormatter.normalizeText(query))) {
                        Address address = new Address();
                        Location location = new Location(localCityList.get(i).latitude, localCityList.get(i).longitude);
                        address.setFormatted_address(localCityList.get(i).address_name);
                        address.setGeometry(new Geometry(location));
                        lstAddress.add(address);
                    }
                }

                emitter.onNext(lstAddress);
            } catch (Exception ex) {
                DebugLog.loge(ex);
                emitter.onError(ex);
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
                    if (listener != null) {
                        listener.onSuccess(query, (List<Address>) result);
                    }
                }
                , throwable -> {
                    if (listener != null) {
                        listener.onSuccess(query, new ArrayList<>());
                    }
                });
    }

    /**
     * Appends to the caller's list instead of returning a new one. Keys from the name map and the
     * query map are merged in a HashSet, so a location reached both by its name and by an earlier
     * query is added only once, in unspecified order.
     */
    public void searchAddressHaveBeenSearchedInLocal(final Context context, final String query, final List<Address> lstAddress) {
        try {
            JSONObject rootData = getAddressSearched(context);
            HashSet<String> hashSet = new HashSet<>();
            final String addressSearch = SharedPreference.getString(context, ADDRESS_NAME_SEARCH, "{}");
            final String keySearch = SharedPreference.getString(context, ADDRESS_KEY_SEARCH, "{}");
            JSONObject mapAddressName = new JSONObject(addressSearch);
            JSONObject mapKeySearch = new JSONObject(keySearch);

            Iterator<String> iterator = mapAddressName.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Matching is done on the map keys, which saveAddressSearched stores already
                // normalized, so both sides go through the same normalization.
                if (isMatch(key, WeatherFormatter.normalizeText(query))) {
                    String keySearched = mapAddressName.getString(key);
                    hashSet.add(keySearched);
                }
            }
            Iterator<String> iteratorKey = mapKeySearch.keys();
            while (iteratorKey.hasNext()) {
                String key = iteratorKey.next();
                if (isMatch(key, WeatherFormatter.normalizeText(query))) {
                    String keySearched = mapKeySearch.getString(key);
                    hashSet.add(keySearched);
                }
            }

            DebugLog.loge("hashSet: " + hashSet);

            // A key with no entry in ADDRESS_SEARCHED throws JSONException inside this inner try,
            // so only that one result is skipped and the others are still added.
            for (String result : hashSet) {
                try {
                    Type dataType = new TypeToken<SearchAddressEntity>() {
                    }.getType();
                    Gson gson = new Gson();
                    SearchAddressEntity searchAddressEntity = gson.fromJson(String.valueOf(rootData.getJSONObject(result)), dataType);

                    Address address = new Address();
                    Location location = new Location(searchAddressEntity.latitude, searchAddressEntity.longitude);
                    address.setFormatted_address(searchAddressEntity.address_name);
                    address.setGeometry(new Geometry(location));
                    lstAddress.add(address);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // True when the query matches the start of a word in the name.
    private boolean isMatch(String address_name, String search_query) {
        search_query = search_query.toLowerCase().trim();
        if (TextUtils.isEmpty(search_query))
            return false;
        // The leading space on both sides anchors the query to a word start: for the name "new
        // york", "yo" checks " new york" against " yo" and matches, while "ork" does not. The name
        // is only lowercased, not trimmed.
        return (" " + address_name.toLowerCase()).contains(" " + search_query);
    }

    /**
     * Returns a cold Observable, so nothing is stored until it is subscribed, and returns null
     * when the context or searchAddress is null. A result with the same coordinates as an earlier
     * one replaces the stored entry.
     */
    public Observable saveAddressSearched(final Context context, final SearchAddress searchAddress) {
        if (context != null && searchAddress != null) {
            return Observable.create(emitter -> {
                try {
                    if (searchAddress.results != null) {
                        String addressData = SharedPreference.getString(context, ADDRESS_SEARCHED, "{}");
                        String addressSearch = SharedPreference.getString(context, ADDRESS_NAME_SEARCH, "{}");
                        String mapKeySearch = SharedPreference.getString(context, ADDRESS_KEY_SEARCH, "{}");
                        JSONObject rootData = new JSONObject(addressData);
                        JSONObject mapAddressName = new JSONObject(addressSearch);
                        JSONObject jsonObjectKey = new JSONObject(mapKeySearch);
                        for (int i = 0; i < searchAddress.results.size(); i++) {
                            Gson gson = new Gson();
                            String result = gson.toJson(searchAddress.results.get(i));
                            // Entries are keyed by "<latitude>ll<longitude>"
                            StringBuilder builder = new StringBuilder();
                            builder.append(searchAddress.results.get(i).latitude);
                            builder.append("ll");
                            builder.append(searchAddress.results.get(i).longitude);
                            rootData.put(builder.toString().trim(), new JSONObject(result));
                            mapAddressName.put(WeatherFormatter.normalizeText(searchAddress.results.get(i).address_name), builder.toString().trim());
                            // The query key is written once per result, so after the loop it
                            // points only to the last result's key. For a query "par" with results
                            // A and then B, "par" ends up mapped to B's coordinate key, and A
                            // stays reachable only through its name.
                            jsonObjectKey.put(WeatherFormatter.normalizeText(searchAddress.key), builder.toString().trim());
                        }
                        DebugLog.logd("rootData: " + rootData);
                        DebugLog.logd("mapAddressName: " + mapAddressName);
                        DebugLog.logd("mapKeySearch: " + jsonObjectKey);
                        SharedPreference.setString(context, ADDRESS_SEARCHED, rootData.toString());
                        SharedPreference.setString(context, ADDRESS_NAME_SEARCH, mapAddressName.toString());
                        SharedPreference.setString(context, ADDRESS_KEY_SEARCH, jsonObjectKey.toString());
                    }
                    // Emits true even when results is null and nothing was written.
                    emitter.onNext(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    emitter.onError(ex);
                }
                emitter.onComplete();
            });
        }
        return null;
    }

    /**
     * A null context or unparsable stored text gives an empty object, so lookups on it fail per
     * key instead of here.
     */
    public JSONObject getAddressSearched(final Context context) {
        try {
            if (context != null) {
                final String result = SharedPreference.getString(context, ADDRESS_SEARCHED, "{}");
                return new JSONObject(result);
            }
        } catch (Exception ignore) {
        }
        return new JSONObject();
    }

    /**
     * Stamps the update time, and the app language when the remote flag allows it, then rewrites
     * the whole blob with the entry under keyWeather. The language written here is what
     * getWeatherData compares on read.
     */
    public void saveWeatherData(Context context, String keyWeather, WeatherEntity weatherEntity) {
        if (context == null || weatherEntity == null) return;
        try {
            final String strResult = SharedPreference.getString(context, WEATHER_DATA, "{}");
            JSONObject rootData = new JSONObject(strResult);
            DebugLog.loge("saveWeatherData: " + keyWeather);
            weatherEntity.setUpdatedTime(System.currentTimeMillis());

            if (RemoteConfigManager.getInstance().isLangInRequestEnabled()) {
                weatherEntity.setLanguage(ApiKeyProvider.getAppLanguage(context));
            }

            Gson gson = new Gson();
            String strData = gson.toJson(weatherEntity);
            rootData.put(keyWeather, strData);
            SharedPreference.setString(context, WEATHER_DATA, rootData.toString());

            // The ongoing notification is restarted only when the caller is that service itself,
            // the notification is enabled, and the saved key is the first address in the list.
            if (context instanceof OngoingNotificationService && WeatherFormatter.isOngoingNotificationEnabled(context) && isFirstAddress(context, keyWeather)) {
                OngoingNotificationService.startService(context);
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        } catch (OutOfMemoryError outOfMemoryError) {
            DebugLog.loge(outOfMemoryError);
        }
    }

    /**
     * The value is stored as a string, so String.valueOf returns the JSON text for DataUtils to
     * parse. An entry with a stored language different from the app language is treated as
     * missing, while entries with no language are returned as they are.
     */
    public WeatherEntity getWeatherData(Context context, String addressId) {
        try {
            if (context != null) {
                String result = SharedPreference.getString(context, WEATHER_DATA, "{}");
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has(addressId)) {
                    WeatherEntity weatherEntity = DataUtils.parserObject(String.valueOf(jsonObject.get(addressId)), WeatherEntity.class);
                    if (weatherEntity != null
                            && !TextUtils.isEmpty(weatherEntity.getLanguage())
                            && !TextUtils.equals(weatherEntity.getLanguage(), ApiKeyProvider.getAppLanguage(context))) {
                        DebugLog.logd("Language is different:"
                                + "\nweatherEntity.getLanguage(): " + weatherEntity.getLanguage()
                                + " - app language: " + ApiKeyProvider.getAppLanguage(context));
                        return null;
                    }
                    DebugLog.logd("Exist data for: " + addressId);
                    return weatherEntity;
                }
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        } catch (OutOfMemoryError outOfMemoryError) {
            DebugLog.loge(outOfMemoryError);
        }
        return null;
    }

    /**
     * The key joins the time's string form and the address id, for example time 3600 and "Paris"
     * give "3600_Paris". The time must print as a whole number of seconds, or
     * clearOldDataOfHourlyWeather drops the entry. Unlike saveWeatherData, no update time is set
     * and the value is nested as a JSON object.
     */
    public void saveHourlyWeatherData(Context context, Object time, String keyWeather, WeatherEntity weatherEntity) {
        try {
            if (context == null || weatherEntity == null) return;
            final String strResult = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
            String keySearch = time + "_" + keyWeather;
            JSONObject rootData = new JSONObject(strResult);
            if (RemoteConfigManager.getInstance().isLangInRequestEnabled()) {
                weatherEntity.setLanguage(ApiKeyProvider.getAppLanguage(context));
            }

            DebugLog.logd("saveWeatherData: " + keySearch);
            Gson gson = new Gson();
            String strData = gson.toJson(weatherEntity);
            rootData.put(keySearch, new JSONObject(strData));
            SharedPreference.setString(context, HOURLY_WEATHER_DATA_BY_TIME, rootData.toString());
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    /**
     * Like getWeatherData: returns null when the stored language is set and differs from the app
     * language; entries with no language are still returned.
     */
    public WeatherEntity getHourlyWeatherData(Context context, Object time, String keyWeather) {
        try {
            if (context != null) {
                String result = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
                String keySearch = time + "_" + keyWeather;
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has(keySearch)) {
                    Type dataType = new TypeToken<WeatherEntity>() {
                    }.getType();
                    Gson gson = new Gson();
                    // String.valueOf on the nested JSONObject gives its JSON text; any exception
                    // in this method is swallowed and the result is null.
                    WeatherEntity weatherEntity = gson.fromJson(String.valueOf(jsonObject.get(keySearch)), dataType);
                    if (weatherEntity != null && !TextUtils.isEmpty(weatherEntity.getLanguage()) && !TextUtils.equals(weatherEntity.getLanguage(), ApiKeyProvider.getAppLanguage(context))) {
                        DebugLog.logd("Language is different:"
                                + "\nweatherEntity.getLanguage(): " + weatherEntity.getLanguage()
                                + " - app language: " + ApiKeyProvider.getAppLanguage(context));
                        return null;
                    }
                    DebugLog.logd("Exist data for: " + keySearch);
                    return weatherEntity;
                }
            }
        } catch (Exception ignore) {
        }
        return null;
    }

    /**
     * Keeps only entries whose time prefix, in seconds, is not below the current seconds value.
     * Keys with no number prefix are dropped because the copy is skipped. The whole cache
     * is rewritten from the kept entries.
     */
    @SuppressLint("CheckResult")
    public void clearOldDataOfHourlyWeather(final Context context) {
        Observable.create(emitter -> {
            try {
                String result = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
                final JSONObject jsonObject = new JSONObject(result);
                JSONObject jsonObjectCurrent = new JSONObject();
                Iterator<String> iterator = jsonObject.keys();
                final long currentTimeSecond = WeatherFormatter.getCurrentTimeSeconds();
                while (iterator.hasNext()) {
                    try {
                        String keyDate = iterator.next().toString();
                        // Only the part before the first underscore is parsed, so ids that contain
                        // underscores still work: "5400_CURRENT_ADDRESS" gives 5400.
                        long timeFromKey = Long.parseLong(keyDate.split("\\_")[0]);
                        if (timeFromKey < currentTimeSecond) {
                            DebugLog.loge("Remove old data: " + keyDate);
                        } else {
                            // getJSONObject needs the nested-object form that
                            // saveHourlyWeatherData writes; a string value throws here and that
                            // entry is not copied.
                            jsonObjectCurrent.put(keyDate, jsonObject.getJSONObject(keyDate));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Written even when no entry is kept, which leaves an empty object.
                SharedPreference.setString(context, HOURLY_WEATHER_DATA_BY_TIME, jsonObjectCurrent.toString());
                emitter.onNext(true);
            } catch (Exception e) {
                DebugLog.loge(e);
                emitter.onError(e);
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> DebugLog.loge("success: " + result), throwable -> {
            DebugLog.loge(throwable.getMessage());
        });
    }

    /**
     * Gets the original, not normalized, query, and is also called with an empty list when the
     * search fails.
     */
    public interface SearchLocalListener {
        void onSuccess(String key, List<Address> addressList);
    }
}
