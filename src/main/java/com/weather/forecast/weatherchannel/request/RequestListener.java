/*
 * Receives the results of listener-based requests, keyed by RequestType.
 */
package com.weather.forecast.weatherchannel.request;

public interface RequestListener {
    void onSuccess(RequestType type, String data, String messages);
    void onFailure(RequestType type, int errorCode, String Messages);
}
