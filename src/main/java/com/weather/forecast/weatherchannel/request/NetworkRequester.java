/*
 * Issues HTTP GET requests through the application-wide Volley queue and hands the body or the
 * failure to a caller-supplied callback or listener. Each of the four fetch methods builds a
 * StringRequest on the URL returned by UrlBuilder.route, overrides parsing to read the body as
 * UTF-8, turns off response caching and enqueues the request under a tag, first cancelling earlier
 * requests with that tag when asked. The methods differ in how they deliver results.
 * fetchWithCallback and fetchWithListener go through static helpers that decode a success body
 * with WeatherFormatter, fetchWithTag decodes inline and forwards an extra string, and
 * fetchWithContext passes the raw body. A null callback or listener is checked for everywhere and
 * simply receives nothing.
 */
package com.weather.forecast.weatherchannel.request;

import android.content.Context;
import android.util.Log;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.utility.DebugLog;
import com.weather.forecast.weatherchannel.BaseApplication;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;

/**
 * Make network request
 */
public class NetworkRequester {

    /**
     * Reports the decoded body with true, or the VolleyError with false, to callback. An exception
     * while cancelling or enqueueing is swallowed silently, and anything thrown while building the
     * request is only printed. In both of those cases the callback never fires.
     */
    public void fetchWithCallback(final String url, String tag, boolean isCancelRequest, final ResponseCallback callback)  {
        try {
            Response.Listener<String> responseListener = response -> NetworkRequester.deliverResponse(callback, response);

            Response.ErrorListener errorListener = error -> NetworkRequester.deliverError(callback, error);

            // The body is read as UTF-8 regardless of the response charset, and a
            // decoding failure yields null.
            StringRequest request = new StringRequest(Request.Method.GET, UrlBuilder.route(url), responseListener, errorListener) {
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    try {
                        return Response.success(new String(response.data, "UTF-8"), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                    } catch (Exception e) {
                        return null;
                    }
                }
            };
            // The socket timeout is 5000 ms, with zero retries and a backoff multiplier of 0. A
            // slow server therefore ends as a TimeoutError after about five seconds instead of
            // being retried.
            request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(5000, 0,  0f));
            // With caching off every call goes to the network, even though parseNetworkResponse
            // still computes cache headers for the response.
            request.setShouldCache(false);
            try {
                // Cancelling by tag before adding means an earlier request with the same tag that
                // is still pending delivers nothing, so a repeated fetch does not produce two
                // results.
                if (isCancelRequest) BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
                BaseApplication.getInstance().addToRequestQueue(request, tag);
            } catch (Exception ignored) {}
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error er) {
            er.printStackTrace();
        }
    }

    /**
     * Decodes the raw body through WeatherFormatter.decodeResponse. If decoding yields null, the
     * callback gets an empty string instead, so a success never hands null to onResponse.
     */
    private static void deliverResponse(ResponseCallback callback, String response) {
        response = WeatherFormatter.decodeResponse(response);
        DebugLog.logd("response: " + response);
        if (callback != null) {
            callback.onResponse(true, response == null? "": response);
        }
    }

    /**
     * The error is reported with false, so the callback does not take it for a response.
     */
    private static void deliverError(ResponseCallback callback, VolleyError error) {
        if (callback != null) {
            callback.onResponse(false, error);
        }
    }

    /**
     * Uses the same request setup as fetchWithCallback, but results go to a RequestListener
     * together with requestType, so one listener can tell several requests apart. Unlike
     * fetchWithCallback, an exception thrown while building the request propagates to the caller
     * here.
     */
    public void fetchWithListener(final String url, String tag, boolean isCancelRequest, final RequestListener listener, RequestType requestType)  {
        Response.Listener<String> responseListener = response -> NetworkRequester.notifySuccess(listener, requestType, response);

        Response.ErrorListener errorListener = error -> NetworkRequester.notifyError(listener, requestType, error);

        StringRequest request = new StringRequest(Request.Method.GET, UrlBuilder.route(url), responseListener, errorListener) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    return Response.success(new String(response.data, "UTF-8"), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(5000, 0,  0f));
        request.setShouldCache(false);
        try {
            if (isCancelRequest) BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            BaseApplication.getInstance().addToRequestQueue(request, tag);
        } catch (Exception ignored) {
        }
    }

    /**
     * The decoded body is passed on as is, possibly null, with an empty messages string; the
     * null-to-empty replacement done in deliverResponse is not applied here.
     */
    private static void notifySuccess(RequestListener listener, RequestType requestType, String response) {
        response = WeatherFormatter.decodeResponse(response);
        DebugLog.logd("response: " + response);

        if (listener != null) {
            listener.onSuccess(requestType, response, "");
        }
    }

    private static void notifyError(RequestListener listener, RequestType requestType, VolleyError error) {
        Log.e("VolleyError", error.toString());
        if (listener != null) {
            // A timeout maps to 408 and an AuthFailureError to 401, and every branch sends the
            // message "Network Error". Order matters, because Volley's NoConnectionError extends
            // NetworkError: testing NetworkError first would report a lost connection as 102
            // instead of 201. An error matching none of the six classes, such as a plain
            // VolleyError, reaches no listener method.
            if(error instanceof TimeoutError)
                listener.onFailure(requestType, 408, "Network Error");
            else if(error instanceof com.android.volley.NoConnectionError)
                listener.onFailure(requestType, 201, "Network Error");
            else if(error instanceof com.android.volley.AuthFailureError)
                listener.onFailure(requestType, 401, "Network Error");
            else if(error instanceof ServerError)
                listener.onFailure(requestType, 100, "Network Error");
            else if(error instanceof com.android.volley.NetworkError)
                listener.onFailure(requestType, 102, "Network Error");
            else if(error instanceof ParseError)
                listener.onFailure(requestType, 103, "Network Error");
        }
    }

    /**
     * Forwards extra as the messages argument of onSuccess, so the caller gets its own context
     * string back with the result. Failures map to the same codes as in notifyError.
     */
    public void fetchWithTag(final String url, String tag, boolean isCancelRequest, final RequestListener listener, final RequestType requestType, final String extra)  {
        StringRequest request = new StringRequest(Request.Method.GET, UrlBuilder.route(url), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // decodeResponse runs once for the log line and again for the listener, so each
                // gets its own decoded copy of the same body.
                DebugLog.logd("response: " + WeatherFormatter.decodeResponse(response));
                if (listener != null) {
                    listener.onSuccess(requestType, WeatherFormatter.decodeResponse(response), extra);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", error.toString());
                if (listener != null) {
                    if(error instanceof TimeoutError)
                        listener.onFailure(requestType, 408, "Network Error");
                    else if(error instanceof com.android.volley.NoConnectionError)
                        listener.onFailure(requestType, 201, "Network Error");
                    else if(error instanceof com.android.volley.AuthFailureError)
                        listener.onFailure(requestType, 401, "Network Error");
                    else if(error instanceof ServerError)
                        listener.onFailure(requestType, 100, "Network Error");
                    else if(error instanceof com.android.volley.NetworkError)
                        listener.onFailure(requestType, 102, "Network Error");
                    else if(error instanceof ParseError)
                        listener.onFailure(requestType, 103, "Network Error");
                }
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    return Response.success(new String(response.data, "UTF-8"), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }

        };
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(5000, 0,  0f));
        request.setShouldCache(false);
        try {
            if (isCancelRequest) BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            BaseApplication.getInstance().addToRequestQueue(request, tag);
        } catch (Exception ignored) {}
    }

    /**
     * Delivers the raw UTF-8 body without WeatherFormatter decoding. A null or empty body becomes
     * a failure with "Server error". No retry policy is set, so Volley's default policy applies
     * rather than the five-second, no-retry policy of the other methods.
     */
    public void fetchWithContext(final Context context, String url, String tag, boolean isCancelRequest, final ResponseCallback callback)  {
        StringRequest request = new StringRequest(Request.Method.GET, UrlBuilder.route(url), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null && !response.isEmpty()) {
                    if (callback != null) {
                        callback.onResponse(true, response);
                    }
                } else {
                    if (callback != null) {
                        callback.onResponse(false, "Server error");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    // String.valueOf gives "null" for a null error instead of throwing.
                    callback.onResponse(false, String.valueOf(error));
                }
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    return Response.success(new String(response.data, "UTF-8"), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }

        };
        request.setShouldCache(false);
        try {
            if (isCancelRequest) BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            BaseApplication.getInstance().addToRequestQueue(request, tag);
        } catch (Exception ignored) {}
    }
}
