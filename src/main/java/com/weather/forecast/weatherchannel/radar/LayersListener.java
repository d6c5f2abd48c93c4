/*
 * Callback that receives the layer names reported by the radar page.
 */
package com.weather.forecast.weatherchannel.radar;

import java.util.List;

public interface LayersListener {
    void onLayersLoaded(List<String> layers);
}
