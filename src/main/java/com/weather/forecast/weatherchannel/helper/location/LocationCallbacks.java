/*
 * Declares the listener through which the address resolver reports a resolved GeoPlace or an error
 * message.
 */
package com.weather.forecast.weatherchannel.helper.location;

import com.weather.forecast.weatherchannel.models.GeoPlace;

/**
 * Callbacks from the address resolver
 */
public interface LocationCallbacks {

    interface LocationListener {

        void onPlaceResolved(GeoPlace geoPlace);

        void onAddressError(String errorMessage);
    }

}
