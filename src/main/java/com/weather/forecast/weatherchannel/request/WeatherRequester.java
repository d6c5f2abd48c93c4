/*
 * Requests forecast and time-machine weather data for a coordinate pair and reports each outcome
 * to one RequestListener. The two kinds run on separate channels, each with its own in-progress
 * flag, handler, 10-second timeout task and request tag, which is "GET_WEATHER_DATA" plus the
 * request type. A request on a busy channel, a throttled request, a timeout and an unusable
 * response all report onFailure with code -101 and an empty message, so the listener cannot tell
 * them apart. A response is usable only when it contains both "timezone" and "hourly".
 */
package com.weather.forecast.weatherchannel.request;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.weatherchannel.BaseApplication;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;

public class WeatherRequester {
    private RequestListener callback;
    /**
     * Replaced by the two-argument constructor, which also changes the forecast request's tag and
     * the type reported to the listener; the hourly type stays fixed.
     */
    private RequestType weatherType = RequestType.WEATHER_REQUEST;
    private RequestType hourlyWeatherType = RequestType.WEATHER_REQUEST_HOURLY;
    private boolean requesting = false;
    private boolean hourlyRequesting = false;
    /**
     * Returned as the tag with a successful forecast response; hourly success uses the requested
     * timestamp instead.
     */
    private String requestTag = "";
    private Handler handler = new Handler();
    private Handler hourlyHandler = new Handler();

    /**
     * Fires only while a forecast request is still flagged as running; it clears the flag and
     * reports failure.
     */
    Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (requesting) {
                requesting = false;
                DebugLog.loge("Cancel get weather data");
                BaseApplication.getInstance().getRequestManager().cancelPendingRequests("GET_WEATHER_DATA" + weatherType.toString());
                if (callback != null)
                    callback.onFailure(weatherType, -101, "");
            }
        }
    };

    /**
     * Counterpart of timeoutTask for the hourly channel; it cancels requests under the hourly tag.
     */
    Runnable hourlyTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (hourlyRequesting) {
                DebugLog.loge("Cancel get weather data hourly");
                hourlyRequesting = false;
                BaseApplication.getInstance().getRequestManager().cancelPendingRequests("GET_WEATHER_DATA" + hourlyWeatherType.toString());
                if (callback != null)
                    callback.onFailure(hourlyWeatherType, -101, "");
            }
        }
    };

    public WeatherRequester(RequestListener callback) {
        this.callback = callback;
    }

    public WeatherRequester(RequestType requestType, RequestListener callback) {
        this.callback = callback;
        weatherType = requestType;
    }

    public void setRequestTag(String tag) {
        requestTag = tag;
    }

    public boolean isRequesting() {
        return requesting;
    }

    /**
     * Skips the request when the last update is less than 15 minutes (900000 ms) away in either
     * direction, since Math.abs also catches a time in the future. An update 10 minutes ago gives
     * 600000 < 900000, so onFailure is reported and no request is made. A lastUpdatedTime of 0 or
     * less always fetches.
     */
    public void getWeatherData(Context context, double lat, double lng, long lastUpdatedTime) {
        DebugLog.loge("getWeatherData");
        if (lastUpdatedTime > 0 && Math.abs(System.currentTimeMillis() - lastUpdatedTime) < 1000 * 60 * 15) {
            Log.d(getClass().getSimpleName(),"\nRETURN WHEN request lower 15 minutes:: \nCurrent Time: " + UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm:ss") + "\nUpdated Time: " + UtilsLib.getDateTime(lastUpdatedTime, "HH:mm:ss"));

            if (callback != null)
                callback.onFailure(weatherType, -101, "");

        } else {
            fetchWeather(context, lat, lng);
        }
    }

    /**
     * Same as getWeatherData but with a 30-minute window (1800000 ms); an update 20 minutes old is
     * refused here but accepted there.
     */
    public void getWeatherDataThrottled(Context context, double lat, double lng, long lastUpdatedTime) {

        if (lastUpdatedTime > 0 && Math.abs(System.currentTimeMillis() - lastUpdatedTime) < 1000 * 60 * 30) {

            Log.e(getClass().getSimpleName(),"\nRETURN WHEN request lower 30 minutes:: \nCurrent Time: " + UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm:ss") + "\nUpdated Time: " + UtilsLib.getDateTime(lastUpdatedTime, "HH:mm:ss"));

            if (callback != null)
                callback.onFailure(weatherType, -101, "");

        } else {
            fetchWeather(context, lat, lng);
        }
    }

    /**
     * The flag prevents overlapping forecast requests and is cleared by the response or by
     * timeoutTask. Removing the timeout before posting it again keeps only one timer pending.
     */
    private void fetchWeather(Context context, double lat, double lng) {
        if (requesting) {
            if (callback != null)
                callback.onFailure(weatherType, -101, "");
            return;
        }

        requesting = true;

        String url = UrlBuilder.buildForecastUrl(context, lat, lng);

        NetworkRequester networkRequester = new NetworkRequester();
        networkRequester.fetchWithCallback(url, "GET_WEATHER_DATA" + weatherType.toString(), true,

                (isSuccess, msg) -> onWeatherResponse(isSuccess, msg));

        if (handler == null)
            handler = new Handler();

        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, 10000);
    }

    private void onWeatherResponse(boolean isSuccess, Object msg) {
        requesting = false;
        if (isSuccess) {
            String response = String.valueOf(msg);

            if (!response.isEmpty() && response.contains("timezone") && response.contains("hourly")) {
                if (callback != null)
                    callback.onSuccess(weatherType, response, requestTag);
                return;

            }
        }

        if (callback != null)
            callback.onFailure(weatherType, -101, "");
    }

    /**
     * Unlike the forecast path, there is no age check; only an hourly request already in progress
     * is refused. The timestamp goes into the time-machine URL and comes back as the success tag.
     */
    public void getHourlyWeatherData(Context context, double lat, double lng, long timestamp) {
        if (hourlyRequesting) {
            if (callback != null)
                callback.onFailure(hourlyWeatherType, -101, "");
            return;
        }

        hourlyRequesting = true;

        String url = UrlBuilder.buildTimeMachineUrl(context, lat, lng, timestamp);

        NetworkRequester networkRequester = new NetworkRequester();
        networkRequester.fetchWithCallback(url, "GET_WEATHER_DATA" + hourlyWeatherType.toString(), true,
                (isSuccess, msg) -> onHourlyWeatherResponse(timestamp, isSuccess, msg));

        if (hourlyHandler == null)
            hourlyHandler = new Handler();

        hourlyHandler.removeCallbacks(hourlyTimeoutTask);
        hourlyHandler.postDelayed(hourlyTimeoutTask, 10000);
    }

    private void onHourlyWeatherResponse(long timestamp, boolean isSuccess, Object msg) {
        hourlyRequesting = false;
        if (isSuccess) {

            String response = String.valueOf(msg);
            if (response != null && !response.isEmpty() && response.contains("timezone") && response.contains("hourly")) {
                if (callback != null)
                    callback.onSuccess(hourlyWeatherType, response, String.valueOf(timestamp));
                return;
            }
        }

        if (callback != null)
            callback.onFailure(hourlyWeatherType, -101, "");
    }
}
