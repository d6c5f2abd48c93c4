/*
 * Posts the data-collection flag to the device's location-status path when it differs from the
 * value last sent. After a successful post it stores the sent value in collectionSent.
 */
package com.elnezo.cuebiqsdk.sdk2.init;

import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError;
import com.elnezo.cuebiqsdk.kotlinfeat.QTry;
import com.elnezo.cuebiqsdk.sdk2.JsonParser;
import com.elnezo.cuebiqsdk.sdk2.SDKStatusAccessor;
import com.elnezo.cuebiqsdk.sdk2.SDKStatusAccessorKt;
import com.elnezo.cuebiqsdk.sdk2.api.RestClient;
import com.elnezo.cuebiqsdk.sdk2.models.SDKStatus;
import com.elnezo.cuebiqsdk.sdk2.regulation.RegulationConsentServerUpdate;

import java.util.Collections;

import kotlin.Unit;

/**
 * Sends the data-collection state whenever it differs from the one last sent.
 */
public final class LocationStatusServerUpdate {
    private final SDKStatusAccessor accessor;
    private final RestClient restClient;
    private final JsonParser jsonParser;
    private final String appKey;

    public LocationStatusServerUpdate(SDKStatusAccessor accessor, RestClient restClient, JsonParser jsonParser, String appKey) {
        this.accessor = accessor;
        this.restClient = restClient;
        this.jsonParser = jsonParser;
        this.appKey = appKey;
    }

    /**
     * The status is read without holding the lock, so the flag posted is the one current at this
     * moment.
     */
    public final QTry<Unit, ElnezoError> updateServerIfNeeded() {
        SDKStatus status = accessor.get();
        boolean enabled = status.getDataCollectionEnabled();
        // For example, enabled=true with collectionSent=null posts, and so does enabled=false with
        // collectionSent=true. enabled=true with collectionSent=true returns success without a
        // request.
        if (status.getCollectionSent() != null && status.getCollectionSent() == enabled) {
            return QTry.Companion.success(Unit.INSTANCE);
        }
        // The body is a one-key map, serialized as {"enabled":true} or {"enabled":false}.
        return RegulationConsentServerUpdate.post(restClient, jsonParser, "devices/" + status.getConsent().getGaid() + "/location-status",
                Collections.singletonMap("enabled", enabled), appKey).onSuccess(it -> {
            // The method records the value that was posted, not the current flag. If the flag
            // changed during the call, the values differ again and the next run posts once more.
            SDKStatusAccessorKt.modify(accessor, (SDKStatus s) -> new SDKStatus(s.getConsent(), s.getDataCollectionEnabled(), enabled));
            return Unit.INSTANCE;
        });
    }
}
