/*
 * Reports a finished request as a success flag plus a payload object.
 */
package com.weather.forecast.weatherchannel.request;

public interface ResponseCallback {
    void onResponse(boolean isSuccess, Object msg);
}
