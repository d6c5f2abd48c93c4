/*
 * Builds URLs for a relay endpoint that wraps third-party API calls, and can reroute any URL to
 * another host. Every builder writes a plain query holding the version, a numeric type code, the
 * app id and the inner target URL under request. It passes the whole query through
 * WeatherFormatter.encodeParam and appends the result to the relay base. A remote-config flag is
 * read once per call; it picks the type code and decides whether a language code from
 * LanguageUtils is added, so the two choices always agree.
 */
package com.weather.forecast.weatherchannel.request;

import android.content.Context;

import com.utility.DebugLog;
import com.weather.forecast.weatherchannel.helper.config.RemoteConfigManager;
import com.weather.forecast.weatherchannel.utils.LanguageUtils;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;

public class UrlBuilder {
    /**
     * Relay base to which every builder appends the encoded query.
     */
    private static final String SITE_URL_KEY = "https://api.weatherrelay.example/api.php?param=";

    private static final String TOTAL_PARAM_VERSION = "version=1&";

    private static final String PARAM_TYPE_GEOCODE = "type=4";

    /**
     * These type codes are used only when the language flag is on. With the flag off, the builders
     * use PARAM_TYPE_GEOCODE, PARAM_TYPE_WEATHER or PARAM_TYPE_TIMEMACHINE instead.
     */
    private static final String PARAM_TYPE_GEOCODE_LANG = "type=6";
    private static final String PARAM_TYPE_GEOCODE_ADDRESS_LANG = "type=7";

    private static final String PARAM_TYPE_WEATHER = "type=2";
    private static final String PARAM_TYPE_WEATHER_LANG = "type=8";
    private static final String PARAM_TYPE_WEATHER_TIMEMACHINE_LANG = "type=9";

    private static final String PARAM_TYPE_TIMEMACHINE = "type=5";
    private static final String PARAM_TYPE_LOCATION = "type=1"; // ipfind.co
    private static final String PARAM_APP_ID = "&app_id=";
    private static final String PKN = "com.weather.forecast.weatherchannel";

    private static final String PARAM_REQUEST = "&request=";
    private static final String URL_GEOCODE_LAT_LNG = "https://maps.googleapis.com/maps/api/geocode/json?";
    private static final String URL_GEOCODE_ADDRESS = "https://maps.googleapis.com/maps/api/geocode/json?";

    private static final String URL_WEATHER = "https://api.forecast.io/forecast/TOH_KEY";
    private static final String URL_ISE = "https://ipfind.co/me?auth=";
    private static final String KEY_ISE = "TOH_KEY";

    /**
     * Replaces the scheme and host of url with the system property weather.standin when it is set
     * and non-empty, keeping path and query. For example, a URL with path /x?y becomes the
     * property value followed by /x?y. A URL not starting with http or https passes through
     * unchanged. The property is used as a regex replacement string, so a dollar sign or backslash
     * in it is treated specially.
     */
    public static String route(String url) {
        String host = System.getProperty("weather.standin");
        return host == null || host.isEmpty() ? url : url.replaceFirst("^https?://[^/]+", host);
    }


    public static String buildIpFindUrl(String key_ise) {
        return URL_ISE + key_ise;
    }

    /**
     * Builds the relay URL for the IP location lookup; the inner request URL is the lookup address
     * followed by KEY_ISE.
     */
    public static String buildIpLookupUrl(){

        StringBuilder sb = new StringBuilder();
        sb.append(TOTAL_PARAM_VERSION);
        sb.append(PARAM_TYPE_LOCATION);
        sb.append(PARAM_APP_ID);
        sb.append(PKN);
        sb.append(PARAM_REQUEST);

        sb.append(buildIpFindUrl(KEY_ISE));

        // Only the query after the relay base is encoded, and the debug log shows it before
        // encoding.
        String encodedParam = WeatherFormatter.encodeParam(sb.toString());

        DebugLog.logd("URL: " + sb.toString());
        String url = SITE_URL_KEY + encodedParam;
        return url.trim();
    }

    /**
     * For latitude 21.03 and longitude 105.85 the inner URL ends in "latlng=21.03,105.85&key="
     * plus KEY_ISE, with "&language=" and the device language added when the flag is on.
     * Coordinates use Double's default text form, so a value like 0.0001 appears as 1.0E-4.
     */
    public static String buildGeocodeLatLngUrl(Context context, double lat, double lng){
        boolean isEnableLangInRequest = RemoteConfigManager.getInstance().isLangInRequestEnabled();
        StringBuilder sb = new StringBuilder();
        sb.append(TOTAL_PARAM_VERSION)
                .append(isEnableLangInRequest ? PARAM_TYPE_GEOCODE_LANG : PARAM_TYPE_GEOCODE)

                .append(PARAM_APP_ID)
                .append(PKN)
                .append(PARAM_REQUEST)

                .append(URL_GEOCODE_LAT_LNG)
                .append("latlng=")
                .append(lat)
                .append(",")
                .append(lng)
                .append("&key=")
                .append(KEY_ISE);

        if (isEnableLangInRequest) {
            sb.append("&language=").append(LanguageUtils.getLanguageCode(context.getResources()));
        }
        String encodedParam = WeatherFormatter.encodeParam(sb.toString());

        DebugLog.logd("URL: " + sb.toString());
        String url = SITE_URL_KEY + encodedParam;
        return url.trim();
    };

    /**
     * The free-text address passes through WeatherFormatter.urlEncode before insertion. With the
     * language flag off, this builder shares its type code with the coordinate geocode.
     */
    public static String buildGeocodeAddressUrl(Context context, String address){
        boolean isEnableLangInRequest = RemoteConfigManager.getInstance().isLangInRequestEnabled();

        StringBuilder sb = new StringBuilder();
        sb.append(TOTAL_PARAM_VERSION)
                .append(isEnableLangInRequest ? PARAM_TYPE_GEOCODE_ADDRESS_LANG : PARAM_TYPE_GEOCODE)

                .append(PARAM_APP_ID)
                .append(PKN)
                .append(PARAM_REQUEST)

                .append(URL_GEOCODE_ADDRESS)
                .append("address=")
                .append(WeatherFormatter.urlEncode(address))
                .append("&key=")
                .append(KEY_ISE);

        if (isEnableLangInRequest) {
            sb.append("&language=").append(LanguageUtils.getLanguageCode(context.getResources()));
        }
        String encodedParam = WeatherFormatter.encodeParam(sb.toString());
        DebugLog.logd("URL: " + sb.toString());
        String url = SITE_URL_KEY + encodedParam;
        return url.trim();
    }

    /**
     * The inner forecast URL is the base path, a slash and "lat,lng". Because that path has no
     * query yet, the language is attached with "?lang=" rather than "&".
     */
    public static String buildForecastUrl(Context context, double lat, double lng){
        boolean isEnableLangInRequest = RemoteConfigManager.getInstance().isLangInRequestEnabled();
        StringBuilder sb = new StringBuilder();
        sb.append(TOTAL_PARAM_VERSION)
                .append(isEnableLangInRequest ? PARAM_TYPE_WEATHER_LANG : PARAM_TYPE_WEATHER)
                .append(PARAM_APP_ID)
                .append(PKN)
                .append(PARAM_REQUEST)
                .append(URL_WEATHER)
                .append("/")
                .append(lat)
                .append(",")
                .append(lng);
        if (isEnableLangInRequest) {
            sb.append("?lang=").append(LanguageUtils.getLanguageCode(context.getResources()));
        }
        String encodedParam = WeatherFormatter.encodeParam(sb.toString());

        DebugLog.logd("URL: " + sb.toString());
        String url = SITE_URL_KEY + encodedParam;
        return url.trim();
    }

    /**
     * Works like buildForecastUrl but adds ",date" after the coordinates, so lat 21.03, lng 105.85
     * and date d give the path suffix "/21.03,105.85,d". The date is written exactly as the long
     * value passed in.
     */
    public static String buildTimeMachineUrl(Context context, double lat, double lng, long date) {
        boolean isEnableLangInRequest = RemoteConfigManager.getInstance().isLangInRequestEnabled();
        StringBuilder sb = new StringBuilder();
        sb.append(TOTAL_PARAM_VERSION)
                .append(isEnableLangInRequest ? PARAM_TYPE_WEATHER_TIMEMACHINE_LANG : PARAM_TYPE_TIMEMACHINE)
                .append(PARAM_APP_ID)
                .append(PKN)
                .append(PARAM_REQUEST)
                .append(URL_WEATHER)
                .append("/")
                .append(lat)
                .append(",")
                .append(lng)
                .append(",")
                .append(date);
        if (isEnableLangInRequest) {
            sb.append("?lang=").append(LanguageUtils.getLanguageCode(context.getResources()));
        }
        String encodedParam = WeatherFormatter.encodeParam(sb.toString());

        DebugLog.logd("URL: " + sb.toString());
        String url = SITE_URL_KEY + encodedParam;
        // trim only strips whitespace at the ends; the base URL itself has none, so any would come
        // from the encoded part.
        return url.trim();
    }
}
