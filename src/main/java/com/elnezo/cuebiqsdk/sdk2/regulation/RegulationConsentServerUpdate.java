/*
 * Posts a stored Answered regulation answer to the device's consent path and marks it sent after
 * success. The static post is also used by LocationStatusServerUpdate. It serializes the body with
 * JsonParser and builds an OkHttp POST on GlobalKt's API URL with the app key header. It then runs
 * the request through RestClient.
 */
package com.elnezo.cuebiqsdk.sdk2.regulation;

import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError;
import com.elnezo.cuebiqsdk.kotlinfeat.QTry;
import com.elnezo.cuebiqsdk.sdk2.GlobalKt;
import com.elnezo.cuebiqsdk.sdk2.JsonParser;
import com.elnezo.cuebiqsdk.sdk2.SDKStatusAccessor;
import com.elnezo.cuebiqsdk.sdk2.SDKStatusAccessorKt;
import com.elnezo.cuebiqsdk.sdk2.api.RestClient;
import com.elnezo.cuebiqsdk.sdk2.api.SyncRestClient;
import com.elnezo.cuebiqsdk.sdk2.models.SDKStatus;
import com.elnezo.cuebiqsdk.sdk2.models.consent.Consent;
import com.elnezo.cuebiqsdk.sdk2.models.consent.RegulationStatus;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Sends the user's last regulation answer once per answer and gaid.
 */
public final class RegulationConsentServerUpdate {
    private final SDKStatusAccessor accessor;
    private final RestClient restClient;
    private final JsonParser jsonParser;
    private final String appKey;

    public RegulationConsentServerUpdate(SDKStatusAccessor accessor, RestClient restClient, JsonParser jsonParser, String appKey) {
        this.accessor = accessor;
        this.restClient = restClient;
        this.jsonParser = jsonParser;
        this.appKey = appKey;
    }

    /**
     * The consent is read without holding the lock. The check after the post decides whether the
     * sent answer is still current.
     */
    public final QTry<Unit, ElnezoError> updateServerIfNeeded() {
        Consent consent = accessor.get().getConsent();
        RegulationStatus status = consent.getRegulation().getRegulationStatus();
        // Nothing is sent before a first answer, or once the current answer has been sent for the
        // current gaid.
        if (!(status instanceof RegulationStatus.Answered) || consent.getRegulation().getSent()) {
            return QTry.Companion.success(Unit.INSTANCE);
        }
        RegulationStatus.Answered answered = (RegulationStatus.Answered) status;
        // LinkedHashMap keeps insertion order, so the JSON fields appear in the order granted,
        // flow, text, timestamp.
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("granted", answered.getGranted());
        body.put("flow", answered.getFlow().name());
        body.put("text", answered.getText());
        body.put("timestamp", answered.getTimestamp());
        // The gaid goes into the path as read, so the answer is tied to the device ID known at
        // this moment.
        return post(restClient, jsonParser, "devices/" + consent.getGaid() + "/consents/regulation", body, appKey).onSuccess(it -> {
            // The answer is marked sent only if the stored answer still equals the posted one,
            // with the same timestamp, and the gaid is unchanged. A newer answer, or a gaid
            // changed by updatingGAIDIfNeeded, stays unsent and is posted on the next run.
            SDKStatusAccessorKt.modify(accessor, (SDKStatus s) -> s.getConsent().getRegulation().getRegulationStatus().equals(answered) && consent.getGaid().equals(s.getConsent().getGaid())
                    ? s.copy(new Consent(new Consent.Regulation(answered, true), s.getConsent().getGaid(), s.getConsent().getGaidStatus(), s.getConsent().getGaidSent()))
                    : s);
            return Unit.INSTANCE;
        });
    }

    /**
     * POSTs the body as JSON to the SDK server's path; any 2xx reply is a success.
     */
    public static QTry<Unit, ElnezoError> post(RestClient restClient, JsonParser jsonParser, String path, Object body, String appKey) {
        // Serialization uses the body's runtime class. The API URL must already be set by
        // ElnezoSDKImpl, and addEncodedPathSegments splits path on '/'. The app key is sent in the
        // "x-beintoo-auth" header, and a serialization failure is returned without making a
        // request.
        return jsonParser.fromObjectToJson(body, body.getClass()).flatMap((String json) -> restClient.executeSyncCall(new Request.Builder()
                .url(HttpUrl.get(GlobalKt.getCurrent().getApiUrl()).newBuilder().addEncodedPathSegments(path).build())
                .header("x-beintoo-auth", appKey)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json))
                .build(), SyncRestClient.Companion.ignoreServerOutput()));
    }
}
