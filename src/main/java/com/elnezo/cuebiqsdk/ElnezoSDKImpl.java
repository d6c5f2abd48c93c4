/*
 * Builds the SDK objects for one application context and keeps them as a process-wide singleton.
 * The constructor first publishes the global Environment used by every POST, then builds the
 * stored status accessor, the three server-update steps and the gaid refresher inside one
 * UpdateServerInit, and finally runs the consent migration. Entry points change the stored status
 * and then call updateServer. updateServer runs updateIfNeeded on a single background thread and
 * logs a failure without rethrowing it.
 */
package com.elnezo.cuebiqsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.elnezo.cuebiqsdk.gdpr.GDPRSharedPref;
import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError;
import com.elnezo.cuebiqsdk.kotlinfeat.QTry;
import com.elnezo.cuebiqsdk.sdk2.ElnezoGsonParser;
import com.elnezo.cuebiqsdk.sdk2.GlobalKt;
import com.elnezo.cuebiqsdk.sdk2.JsonParser;
import com.elnezo.cuebiqsdk.sdk2.SDKStatusAccessor;
import com.elnezo.cuebiqsdk.sdk2.SDKStatusAccessorKt;
import com.elnezo.cuebiqsdk.sdk2.api.RestClient;
import com.elnezo.cuebiqsdk.sdk2.api.SyncRestClient;
import com.elnezo.cuebiqsdk.sdk2.api.SyncTrackingGAIDClient;
import com.elnezo.cuebiqsdk.sdk2.init.GAIDServerUpdate;
import com.elnezo.cuebiqsdk.sdk2.init.LocationStatusServerUpdate;
import com.elnezo.cuebiqsdk.sdk2.init.RetrieveAndUpdateGAID;
import com.elnezo.cuebiqsdk.sdk2.init.UpdateServerInit;
import com.elnezo.cuebiqsdk.sdk2.migration.DataMigrationKt;
import com.elnezo.cuebiqsdk.sdk2.models.SDKStatus;
import com.elnezo.cuebiqsdk.sdk2.models.consent.GAID;
import com.elnezo.cuebiqsdk.sdk2.regulation.RegulationConsentServerUpdate;
import com.elnezo.cuebiqsdk.utils.Utils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.weather.forecast.weatherchannel.request.UrlBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Unit;
import okhttp3.OkHttpClient;

/**
 * Wires the SDK for the application: stored status, gaid source, server host (through the app's host
 * setting), server updates run one at a time off the main thread. An old GDPR answer is migrated on creation.
 */
public final class ElnezoSDKImpl {
    /**
     * A single worker thread runs queued updates one after another in submission order, so two
     * server updates never overlap.
     */
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static ElnezoSDKImpl instance;
    private final Context context;
    final SDKStatusAccessor accessor;
    final UpdateServerInit updateServerInit;

    /**
     * Synchronized so that concurrent callers get one instance. A different application context
     * replaces the instance, which re-runs the constructor, the Environment setup and the
     * migration.
     */
    static synchronized ElnezoSDKImpl get(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new ElnezoSDKImpl(appContext);
        }
        return instance;
    }

    /**
     * Order matters: GlobalKt's Environment must be set before any step builds a request URL, and
     * accessor must exist before the migration lambda uses it.
     */
    private ElnezoSDKImpl(Context context) {
        this.context = context;
        // One preferences file serves both SDKStatusAccessor and GDPRSharedPref, so their key
        // names must not collide.
        SharedPreferences prefs = context.getSharedPreferences("com.elnezo.cuebiqsdk", Context.MODE_PRIVATE);
        // The gaid supplier calls readGaid each time it is invoked rather than caching a value.
        // The SDK version is fixed at "2.0" and the OS version is the device's API level. The API
        // base is passed through UrlBuilder.route.
        GlobalKt.setCurrent(new GlobalKt.Environment(() -> readGaid(context), () -> "2.0", () -> Build.VERSION.SDK_INT,
                UrlBuilder.route("https://api.location.example/")));
        accessor = new SDKStatusAccessor(prefs);
        GDPRSharedPref gdprSharedPref = new GDPRSharedPref(prefs);
        OkHttpClient okHttpClient = new OkHttpClient();
        RestClient restClient = new SyncRestClient(okHttpClient);
        JsonParser jsonParser = new ElnezoGsonParser(Utils.GSON);
        String appKey = appKey(context);
        // A single OkHttpClient is shared by the REST client and the gaid tracking client, and all
        // four steps share accessor and appKey.
        updateServerInit = new UpdateServerInit(new RegulationConsentServerUpdate(accessor, restClient, jsonParser, appKey),
                new LocationStatusServerUpdate(accessor, restClient, jsonParser, appKey),
                new RetrieveAndUpdateGAID(accessor, gdprSharedPref),
                new GAIDServerUpdate(accessor, SyncTrackingGAIDClient.standard(okHttpClient), appKey));
        // The setter given to the migration writes only dataCollectionEnabled and keeps consent
        // and collectionSent. If the migrated value differs from the one last sent, the next
        // update posts it.
        DataMigrationKt.migrationConsent(() -> accessor, gdprSharedPref::getGDPRComplianceStatus, enabled -> {
            SDKStatusAccessorKt.modify(accessor, (SDKStatus s) -> new SDKStatus(s.getConsent(), enabled, s.getCollectionSent()));
            return Unit.INSTANCE;
        });
    }

    /**
     * When limit-ad-tracking is on, the gaid is kept with status Disabled. Any exception leads to
     * Unavailable, including a missing Play services library and a call on the main thread.
     */
    private static GAID readGaid(Context context) {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            return new GAID.Available(info.getId(), info.isLimitAdTrackingEnabled() ? GAID.Status.Disabled : GAID.Status.Enabled);
        } catch (Exception e) {
            return GAID.Unavailable.INSTANCE;
        }
    }

    /**
     * Reads the app key from the manifest meta-data entry "com.elnezo.cuebiqsdk.APP_KEY". If the
     * package is not found, an IllegalStateException ends the constructor.
     */
    private static String appKey(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("com.elnezo.cuebiqsdk.APP_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns at once. The work runs later on EXECUTOR, and a failed update is only logged, with
     * no retry here.
     */
    void updateServer() {
        EXECUTOR.execute(() -> {
            QTry<Unit, ElnezoError> result = updateServerInit.updateIfNeeded();
            if (result instanceof QTry.Failure) {
                log("updateServer -> " + ((QTry.Failure<Unit, ElnezoError>) result).getError());
            }
        });
    }

    /**
     * Every SDK log line uses the "ElnezoSDK" tag at debug level.
     */
    public static void log(String message) {
        Log.d("ElnezoSDK", message);
    }
}
