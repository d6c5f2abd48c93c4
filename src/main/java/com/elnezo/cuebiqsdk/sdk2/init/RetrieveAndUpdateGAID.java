/*
 * Reads the current GAID from the global environment and keeps it only when it is GAID.Available.
 * An available GAID becomes a QTry success; otherwise the result is a failure carrying
 * gaidUnavailable. In the success branch, onSuccess first writes the disabled flag and the
 * advertising ID to the GDPR shared preferences. It then rewrites the consent held by the SDK
 * status accessor through updatingGAIDIfNeeded. The final map turns the success value into Unit,
 * so callers such as UpdateServerInit get only success or failure.
 */
package com.elnezo.cuebiqsdk.sdk2.init;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import com.elnezo.cuebiqsdk.ElnezoSDKImpl;
import com.elnezo.cuebiqsdk.gdpr.GDPRSharedPref;
import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError;
import com.elnezo.cuebiqsdk.kotlinfeat.QTry;
import com.elnezo.cuebiqsdk.sdk2.GlobalKt;
import com.elnezo.cuebiqsdk.sdk2.SDKStatusAccessor;
import com.elnezo.cuebiqsdk.sdk2.SDKStatusAccessorKt;
import com.elnezo.cuebiqsdk.sdk2.models.SDKStatus;
import com.elnezo.cuebiqsdk.sdk2.models.consent.ConsentKt;
import com.elnezo.cuebiqsdk.sdk2.models.consent.GAID;

public final class RetrieveAndUpdateGAID {

    /**
     * Target of the consent rewrite that follows the preference writes.
     */
    private final SDKStatusAccessor sdkStatusAccessor;
    /**
     * Receives the disabled flag and the raw advertising ID for each available GAID.
     */
    private final GDPRSharedPref gdprSharedPref;

    public RetrieveAndUpdateGAID(SDKStatusAccessor sdkStatusAccessor, GDPRSharedPref gdprSharedPref) {
        this.sdkStatusAccessor = sdkStatusAccessor;
        this.gdprSharedPref = gdprSharedPref;
    }

    public final QTry<Unit, ElnezoError> retrieveAndUpdate() {
        // The provider is invoked on every call, so each run reads the GAID again instead of using
        // a cached value.
        Object gaid = GlobalKt.getCurrent().getGaid().invoke();
        // Only an available GAID counts; any other state is treated as missing
        GAID.Available gaidValue = gaid instanceof GAID.Available ? (GAID.Available) gaid : null;

        return (gaidValue != null ? QTry.Companion.<GAID.Available, ElnezoError>success(gaidValue) : QTry.Companion.<GAID.Available, ElnezoError>failure(ElnezoError.Companion.gaidUnavailable()))
                .onSuccess(new Function1<GAID.Available, Unit>() {
                    @Override
                    public Unit invoke(final GAID.Available gaidModel) {
                        Intrinsics.checkParameterIsNotNull(gaidModel, "gaidModel");

                        // Any status other than Enabled is stored as disabled, so the flag is true
                        // unless the status is exactly Enabled.
                        gdprSharedPref.setIsGAIDDisabled(gaidModel.getStatus() != GAID.Status.Enabled);
                        gdprSharedPref.saveGoogleAdvID(gaidModel.getGaid());

                        ElnezoSDKImpl.log("UpdateRegulationConsentInit -> check if GAID is modified, update regulation sent status if needed");

                        // Runs after both preference writes. The new consent is built from the
                        // status the accessor passes in and the same GAID that was just saved.
                        SDKStatusAccessorKt.modify(sdkStatusAccessor, new Function1<SDKStatus, SDKStatus>() {
                            @Override
                            public SDKStatus invoke(SDKStatus sdkStatus) {
                                Intrinsics.checkParameterIsNotNull(sdkStatus, "$receiver");

                                return sdkStatus.copy(
                                        ConsentKt.updatingGAIDIfNeeded(sdkStatus.getConsent(), gaidModel)
                                );
                            }
                        });
                        return Unit.INSTANCE;
                    }
                })
                .map(new Function1<GAID.Available, Unit>() {
                    @Override
                    public Unit invoke(GAID.Available it) {
                        Intrinsics.checkParameterIsNotNull(it, "it");
                        return Unit.INSTANCE;
                    }
                });
    }
}
