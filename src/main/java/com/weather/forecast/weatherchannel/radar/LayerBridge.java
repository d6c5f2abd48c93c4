/*
 * Receives the radar page's layer list through a JavaScript bridge, turns the JSON into layer
 * names and hands them to a LayersListener. Any parse failure is logged, and the listener then
 * gets an empty list.
 */
package com.weather.forecast.weatherchannel.radar;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.annotations.SerializedName;
import com.utility.DataUtils;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LayerBridge {
    private Context context;
    private LayersListener listener;

    public LayerBridge(Context context, LayersListener listener) {
        this.context = context;
        this.listener = listener;
    }

    // Called from the radar page's JavaScript with the available layers.
    @JavascriptInterface
    public void returnAndroid(String data) {
        List<String> layers = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(data)) {
                // Expects an object with a "layouts" array, e.g.
                // {"layouts":[{"name":"rain"},{"name":"wind"}]} yields ["rain","wind"]; a missing
                // key or bad JSON throws before any name is added.
                JSONObject jsonObject = new JSONObject(data);
                String layouts = jsonObject.getJSONArray("layouts").toString();
                List<LayerItem> items = DataUtils.getListData(layouts, LayerItem.class);
                if (!UtilsLib.isEmptyList(items)) {
                    for (LayerItem item : items) {
                        layers.add(item.layerName);
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        DebugLog.loge(
                "\n************" +
                        "\ndata: " + data +
                        "\nlayers: " + layers.size() +
                        "\n************");

        // Runs on the WebView's bridge thread, not the UI thread, so the listener must post any
        // view work itself.
        if (listener != null) {
            listener.onLayersLoaded(layers);
        }

    }

    /**
     * Gson target for one "layouts" entry; only its "name" field is read.
     */
    class LayerItem {
        @SerializedName("name")
        public String layerName;
    }
}
