/*
 * Keeps geocoded places in shared preferences as one JSON object under "GEO_PLACES", keyed by
 * coordinates rounded to five decimals. It also parses delimited city lists into FamousCity and
 * LocalCity records that ApplicationModules stores. Saves and inserts run on the RxJava io
 * scheduler and deliver a true result to the main thread, where empty callbacks discard it.
 * loadPlace reads synchronously on the caller's thread. savePlace and loadPlace both build their
 * keys with formatCoordinates, so a place is found again only when both coordinates round to the
 * same strings.
 */
package com.weather.forecast.weatherchannel.WidgetUtils;

import android.annotation.SuppressLint;
import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.models.FamousCity;
import com.weather.forecast.weatherchannel.models.GeoPlace;
import com.weather.forecast.weatherchannel.models.LocalCity;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PlaceStorage {

    /**
     * Rounds to at most five decimals and drops trailing zeros, so 21.0285123, 105.8048 gives
     * "21.02851,105.8048". Commas are replaced because locales with a comma decimal separator
     * would otherwise produce "21,02851", which would yield a different key and break the comma
     * between the two values.
     */
    private static String formatCoordinates(double latitude, double longitude) {
        DecimalFormat f_2 = new DecimalFormat("#.#####");
        String str_latitude = f_2.format(latitude).replaceAll(",", ".");
        String str_longitude = f_2.format(longitude).replaceAll(",", ".");
        return str_latitude + ","+str_longitude;
    }

    @SuppressLint("CheckResult")
    public static void savePlace(Context context, GeoPlace place) {

        Observable.create(e -> savePlaceInBackground(context, place, e))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(result -> onPlaceSaved(result));

    }

    /**
     * Reads the whole map, adds the place only when its key is absent, then writes the whole map
     * back. The first place saved for a coordinate is kept, and later saves for it still emit
     * true. A latitude or longitude string that does not parse goes to the catch and is emitted as
     * an error.
     */
    private static void savePlaceInBackground(Context context, GeoPlace place, ObservableEmitter e) throws Exception {

        // "{}" as the default lets the first save start from an empty JSON object.
        String places_string = SharedPreference.getString(context,"GEO_PLACES", "{}");

        try {
            String coordinate = formatCoordinates(Double.parseDouble(place.latitude), Double.parseDouble(place.longitude));
            JSONObject jobj= new JSONObject(places_string);
            if(!jobj.has(coordinate.trim())) {
                // Gson turns the GeoPlace into JSON, which is stored as a nested object rather
                // than an escaped string, so loadPlace can read it with getJSONObject and turn it
                // back with Gson.
                JSONObject place_jobj = new JSONObject(new Gson().toJson(place));
                DebugLog.loge("Save Place:\n" + place_jobj.toString());
                jobj.put(coordinate.trim(), place_jobj);
                SharedPreference.setString(context, "GEO_PLACES", jobj.toString());
            }
            e.onNext(true);

        } catch (Exception e_1) {
            DebugLog.loge(e_1);
            e.onError(e_1);
        }

        e.onComplete();  //on completed
    }

    private static void onPlaceSaved(Object result) throws Exception {

    }

    /**
     * Returns null both when no entry matches the rounded key and when the stored JSON fails to
     * parse; the exception is only logged.
     */
    public static GeoPlace loadPlace(Context context, double latitude, double longitude) {
        String places_string = SharedPreference.getString(context, "GEO_PLACES", "{}");
        String coordinate = formatCoordinates(latitude, longitude);
        try {
            JSONObject jobj= new JSONObject(places_string);
            if(jobj.has(coordinate.trim())) {
                JSONObject result_jobj= jobj.getJSONObject(coordinate.trim());
                Type type = new TypeToken<GeoPlace>() {}.getType();
                GeoPlace place = new Gson().fromJson(String.valueOf(result_jobj), type);
                DebugLog.loge("Get Place:\n" + result_jobj);
                return place;
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        return null;
    }

    /**
     * Acts only when country_code matches an entry of Constants.localCityCountries, ignoring case.
     * It fills the local city table from the list read by WeatherFormatter.readLocalCities only
     * when the table is null or empty. The insert itself runs asynchronously, so this method
     * returns before the rows exist.
     */
    public static void ensureLocalCities(Context context, String country_code) {
        try {
            if (context == null || country_code == null || country_code.isEmpty()) return;
            for (int i=0; i<Constants.localCityCountries.length; i++) {
                if(Constants.localCityCountries[i].equalsIgnoreCase(country_code)) {
                    List<LocalCity> localCities = ApplicationModules.getInstants().getLocalCities(context);
                    if(localCities == null || localCities.isEmpty()) {
                        String list_cities_code = WeatherFormatter.readLocalCities(context, country_code);
                        insertLocalCities(context, list_cities_code);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Returns at once; parsing and the database insert happen on the io scheduler.
     */
    public static void insertFamousCities(Context context, String str_famousCities) {
        Observable.create(e -> insertFamousCitiesInBackground(str_famousCities, context, e))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(result -> onFamousCitiesInserted(result));
    }

    private static void insertFamousCitiesInBackground(String str_famousCities, Context context, ObservableEmitter e) throws Exception {

        try {

            DebugLog.logd("insertFamousCities: \n" + str_famousCities);

            if(context != null && str_famousCities != null && !str_famousCities.isEmpty()) {

                // Rows are separated by the literal text "[dev]" and columns by ";". Column 0 is
                // ignored, and columns 1 to 4 hold country, city, latitude and longitude, with
                // their double quotes removed. For example, the row
                // "x";"Japan";"Tokyo";"35.68";"139.69" becomes address "Tokyo, Japan" at 35.68,
                // 139.69.
                String[] rows = str_famousCities.split("\\[dev\\]");

                List<FamousCity> list_famous_cities = new ArrayList<>();

                for (int i = 0; i< rows.length; i++) {
                    try {

                        // A row with fewer than five columns throws
                        // ArrayIndexOutOfBoundsException, which the inner catch skips like a bad
                        // number, so the other rows are still inserted.
                        String[] columns = rows[i].split("\\;");
                        String country_name = columns[1].replaceAll("\"","");
                        String city_name = columns[2].replaceAll("\"","");
                        String address_name = city_name + ", " + country_name;
                        double latitude = Double.parseDouble(columns[3].replaceAll("\"",""));
                        double longitude = Double.parseDouble(columns[4].replaceAll("\"",""));

                        // When city and country are the same name, as in "Singapore";"Singapore",
                        // the address becomes just "Singapore" instead of "Singapore, Singapore".
                        if (city_name.equals(country_name)) address_name = country_name;

                        FamousCity city = new FamousCity();
                        city.address_name = address_name;
                        // The normalised form of the address is stored separately so searches
                        // match against search_name.
                        city.search_name = WeatherFormatter.normalizeText(address_name);
                        city.city_name = city_name;
                        city.country_name = country_name;
                        city.latitude = latitude;
                        city.longitude = longitude;
                        list_famous_cities.add(city);

                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e_1) {
                        DebugLog.loge(e_1);
                    }
                }
                // The whole list goes in one call, even when every row was skipped and the list is
                // empty.
                ApplicationModules.getInstants().insertFamousCity(context, list_famous_cities);
            }

            // Also emitted when the input is null or empty and nothing was inserted.
            e.onNext(true);

        } catch (Exception e_2) {
            DebugLog.loge(e_2);
            e.onError(e_2);
        }

        // on completed
        e.onComplete();
    }

    private static void onFamousCitiesInserted(Object result) throws Exception {

    }

    /**
     * Same row format as insertFamousCities, but the address is always "city, country", even when
     * the two names match.
     */
    public static void insertLocalCities(Context context, String str_citiesname) {
        Observable.create(e -> insertLocalCitiesInBackground(context, str_citiesname, e))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(result -> onLocalCitiesInserted(result));
    }

    private static void insertLocalCitiesInBackground(Context context, String str_citiesname, ObservableEmitter e) throws Exception {

        try{

            if(context != null && str_citiesname != null && !str_citiesname.isEmpty()) {

                String[] rows = str_citiesname.split("\\[dev\\]");

                List<LocalCity> list_local_cities = new ArrayList<>();

                for (int i = 0; i< rows.length; i++) {
                    try {

                        // As in the famous-city parser, a short row or a bad number is logged and
                        // skipped, and the remaining rows are still inserted.
                        String[] columns = rows[i].split("\\;");
                        String country_name = columns[1].replaceAll("\"","");
                        String city_name = columns[2].replaceAll("\"","");
                        String address_name = city_name + ", " + country_name;
                        double latitude = Double.parseDouble(columns[3].replaceAll("\"",""));
                        double longitude = Double.parseDouble(columns[4].replaceAll("\"",""));

                        LocalCity city = new LocalCity();
                        city.address_name = address_name;
                        city.search_name = WeatherFormatter.normalizeText(address_name);
                        city.city_name = city_name;
                        city.country_name = country_name;
                        city.latitude = latitude;
                        city.longitude = longitude;
                        list_local_cities.add(city);

                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e_1) {
                        DebugLog.loge(e_1);
                    }
                }
                // Sends all parsed rows in a single call after the loop.
                ApplicationModules.getInstants().insertLocalCities(context, list_local_cities);
            }

            e.onNext(true);

        } catch (Exception e_2) {
            DebugLog.loge(e_2);
            e.onError(e_2);
        }

        // on completed
        e.onComplete();
    }

    private static void onLocalCitiesInserted(Object result) throws Exception {

    }

}
