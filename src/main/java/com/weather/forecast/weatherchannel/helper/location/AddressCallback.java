/*
 * Receives the outcome of an address lookup: the resolved Address, or an error message.
 */
package com.weather.forecast.weatherchannel.helper.location;

import com.weather.forecast.weatherchannel.models.Location.Address;

public interface AddressCallback {

    void onAddressResolved(Address address);

    void onAddressError(String errorMessage);

}
