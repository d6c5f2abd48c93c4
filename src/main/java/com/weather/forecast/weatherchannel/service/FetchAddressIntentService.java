/*
 * Turns a Location from the intent into an address and reports the result to a ResultReceiver
 * taken from the same intent. Work is queued through JobIntentService and runs in onHandleWork off
 * the main thread. The reply bundle holds a message, which is either joined address lines or error
 * text, and a country code. The result code is 0 when an address is found and 1 otherwise.
 */
package com.weather.forecast.weatherchannel.service;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends JobIntentService {

    public static void enqueueWork(Context context, Intent intent) {
        // JobIntentService needs the same job id for every enqueue of this class.
        enqueueWork(context, FetchAddressIntentService.class, 1105, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra("com.weather.forecast.weatherchannel.RECEIVER");
        Location location = intent.getParcelableExtra("com.weather.forecast.weatherchannel.LOCATION_DATA_EXTRA");
        // Without a receiver there is nowhere to send a result, so the work is dropped.
        if (receiver == null) return;
        // These failure defaults are sent unless an address is found.
        int resultCode = 1;
        String message = "No address found";
        String countryCode = "";
        try {
            List<Address> addresses = new Geocoder(this, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                List<String> lines = new ArrayList<>();
                // getMaxAddressLineIndex is inclusive and is -1 when there are no lines, so an
                // address with index 1 yields two lines joined as "line0, line1", and one with -1
                // yields an empty message.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    lines.add(address.getAddressLine(i));
                }
                message = TextUtils.join(", ", lines);
                // May be null if the Geocoder result has no country.
                countryCode = address.getCountryCode();
                resultCode = 0;
            }
        } catch (Exception e) {
            // Any failure, including a null location extra, is reported with code 1 and the
            // exception's message; String.valueOf turns a null message into the text "null".
            message = String.valueOf(e.getMessage());
        }
        Bundle bundle = new Bundle();
        bundle.putString("com.weather.forecast.weatherchannel.RESULT_DATA_KEY", message);
        bundle.putString("com.weather.forecast.weatherchannel.RESULT_DATA_COUNTRY_CODE_KEY", countryCode);
        receiver.send(resultCode, bundle);
    }
}
