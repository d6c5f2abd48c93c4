/*
 * Reports the advertising-ID tracking status for one device to the server and discards the reply.
 * executeCall turns the status into a TrackingGAIDRaw, and buildRequest serializes it to JSON and
 * builds a POST with the app key header and a device-specific URL. The request then goes through
 * the RestClient with ignoreServerOutput. A failure at the serialization, transport, HTTP status
 * or body stage ends the chain as an ElnezoError, and success yields Unit.
 */
package com.elnezo.cuebiqsdk.sdk2.api;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError;
import com.elnezo.cuebiqsdk.kotlinfeat.QTry;
import com.elnezo.cuebiqsdk.sdk2.ElnezoGsonParser;
import com.elnezo.cuebiqsdk.sdk2.GlobalKt;
import com.elnezo.cuebiqsdk.sdk2.JsonParser;
import com.elnezo.cuebiqsdk.sdk2.models.consent.GAID;
import com.elnezo.cuebiqsdk.sdk2.models.rawserver.TrackingGAIDRaw;
import com.elnezo.cuebiqsdk.utils.Utils;
import com.google.gson.Gson;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class SyncTrackingGAIDClient {
    /**
     * Each map runs only if the previous step succeeded, so a JSON serialization error returns
     * without building any request.
     */
    private final QTry<Request, ElnezoError> buildRequest(TrackingGAIDRaw trackingGaidRaw, String gaid, String appKey) {
        return this.jsonParser.fromObjectToJson(trackingGaidRaw, TrackingGAIDRaw.class
        ).map(
            (String it) -> RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    it)
        ).map(
            (RequestBody body) -> new Request.Builder().post(body).header("x-beintoo-auth", appKey)
        ).map(
            (Request.Builder it) -> {
                // The gaid is inserted as already-encoded text into the path after the configured
                // API URL. For a gaid of abc, the path gains
                // devices/abc/permissions/advertising/platform/ANDROID, and a slash inside gaid
                // would add extra segments.
                HttpUrl httpUrl = HttpUrl.get(GlobalKt.getCurrent().getApiUrl()).newBuilder().addEncodedPathSegments("devices/" + gaid + "/permissions/advertising/platform/ANDROID").build();
                return it.url(httpUrl).build();
            }
        );
    }
    
    public final QTry<Unit, ElnezoError> executeCall(String gaid, GAID.Status gaidStatus, String appKey) {
        Intrinsics.checkParameterIsNotNull(gaid, "gaid");
        Intrinsics.checkParameterIsNotNull(gaidStatus, "gaidStatus");
        Intrinsics.checkParameterIsNotNull(appKey, "appKey");
        // The raw body depends only on the status, while gaid goes into the URL and appKey into
        // the header.
        return this.buildRequest(TrackingGAIDRaw.Companion.buildFrom(gaidStatus), gaid, appKey).flatMap(
            (Request it) -> syncApiHelper.executeSyncCall(it, SyncRestClient.Companion.ignoreServerOutput())
        );
    }
    
    private final RestClient syncApiHelper;
    private final JsonParser jsonParser;
    
    public SyncTrackingGAIDClient(RestClient syncApiHelper, JsonParser jsonParser) {
        Intrinsics.checkParameterIsNotNull(syncApiHelper, "syncApiHelper");
        Intrinsics.checkParameterIsNotNull(jsonParser, "jsonParser");
        this.syncApiHelper = syncApiHelper;
        this.jsonParser = jsonParser;
    }
    
    
    public static final Companion Companion = new Companion(null);
    
    public static final SyncTrackingGAIDClient standard(OkHttpClient okHttpClient) {
        return Companion.standard(okHttpClient);
    }
    
    public static final class Companion {
        private Companion() {
        }
        
        public Companion(Object marker) {
            this();
        }
        
        
        /**
         * Wires the production dependencies: a SyncRestClient over the given OkHttp client and a
         * JSON parser backed by the shared Utils.GSON instance.
         */
        public final SyncTrackingGAIDClient standard(OkHttpClient okHttpClient) {
            Intrinsics.checkParameterIsNotNull(okHttpClient, "okHttpClient");
            
            SyncRestClient client = new SyncRestClient(okHttpClient);
            Gson gsonParser = Utils.GSON;
            Intrinsics.checkExpressionValueIsNotNull(gsonParser, "Utils.GSON");
            JsonParser jsonParser = new ElnezoGsonParser(gsonParser);
            return
                    new SyncTrackingGAIDClient(client, jsonParser);
        }
    }
}
