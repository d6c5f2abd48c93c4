/*
 * Performs a blocking HTTP GET and returns the response body as one string, or null when any step
 * fails. fetchUrl opens a connection on the routed URL and passes the stream to readStream. Errors
 * are printed, not thrown, so callers see only the null. Because the call blocks, it belongs off
 * Android's main thread.
 */
package com.weather.forecast.weatherchannel.request;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlFetcher {

    public String fetchUrl(String url) {
        HttpURLConnection urlConnection = null;
        InputStream is = null;
        String html = null;

        try {
            URL targetUrl = new URL(UrlBuilder.route(url));

            urlConnection = (HttpURLConnection) targetUrl.openConnection();

            urlConnection.setRequestMethod("GET");

            urlConnection.connect();

            is = urlConnection.getInputStream();

            // Read the received data from url
            html = readStream(is);

            Log.d("response", html);

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // The connection is disconnected whenever it was opened, and the stream closed when
            // one was obtained.
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                    if (is != null) is.close();
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }

        return html;
    }

    /**
     * reads the string from the stream
     *
     * @param is InputStream
     * @return String
     * @throws Exception
     */
    private String readStream(InputStream is) throws Exception {
        // available() only sets the buffer's starting capacity and may be 0; the builder grows as
        // needed.
        StringBuilder sb = new StringBuilder(is.available());
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(is));
            String line = "";
            // readLine drops line separators, so "a\nb" comes back as "ab".
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown after printing so that fetchUrl's catch leaves its result null.
            throw e;

        } finally {
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        return sb.toString();
    }

}
