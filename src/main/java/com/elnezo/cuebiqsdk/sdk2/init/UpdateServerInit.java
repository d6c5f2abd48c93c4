/*
 * Runs the server-side sync started during init as a single chain of QTry steps. It begins with
 * RetrieveAndUpdateGAID, which stores the GAID and updates consent. Regulation consent, GAID and
 * location status are then sent to the server in that fixed order. Each later step starts from the
 * previous step's Unit result through flatMap, and its own result goes through QTryKt.discardError
 * before it is chained.
 */
package com.elnezo.cuebiqsdk.sdk2.init;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError;
import com.elnezo.cuebiqsdk.kotlinfeat.QTry;
import com.elnezo.cuebiqsdk.kotlinfeat.QTryKt;
import com.elnezo.cuebiqsdk.sdk2.regulation.RegulationConsentServerUpdate;

/**
 * Holds the four collaborators that updateIfNeeded calls in a fixed order.
 */
public final class UpdateServerInit {
    private final RegulationConsentServerUpdate regulationConsentUpdate;
    private final LocationStatusServerUpdate locationStatusUpdate;
    private final RetrieveAndUpdateGAID retrieveAndUpdateGAID;
    private final GAIDServerUpdate gaidServerUpdate;

    public UpdateServerInit(RegulationConsentServerUpdate regulationConsentUpdate, LocationStatusServerUpdate locationStatusUpdate, RetrieveAndUpdateGAID retrieveAndUpdateGAID, GAIDServerUpdate gaidServerUpdate) {
        this.regulationConsentUpdate = regulationConsentUpdate;
        this.locationStatusUpdate = locationStatusUpdate;
        this.retrieveAndUpdateGAID = retrieveAndUpdateGAID;
        this.gaidServerUpdate = gaidServerUpdate;
    }

    /**
     * Each flatMap step receives Unit, because retrieveAndUpdate and every discarded server result
     * carry no value.
     */
    public final QTry<Unit, ElnezoError> updateIfNeeded() {
        return retrieveAndUpdateGAID.retrieveAndUpdate()
                .flatMap(new Function1<Unit, QTry<Unit, ElnezoError>>() {
                    @Override
                    public QTry<Unit, ElnezoError> invoke(Unit it) {
                        Intrinsics.checkParameterIsNotNull(it, "it");
                        // First server step, run after the GAID and consent have been updated
                        // locally.
                        return QTryKt.discardError(regulationConsentUpdate.updateServerIfNeeded());
                    }
                })
                .flatMap(new Function1<Unit, QTry<Unit, ElnezoError>>() {
                    @Override
                    public QTry<Unit, ElnezoError> invoke(Unit it) {
                        Intrinsics.checkParameterIsNotNull(it, "it");
                        // Second server step, run after the regulation consent update.
                        return QTryKt.discardError(gaidServerUpdate.updateServerIfNeeded());
                    }
                })
                .flatMap(new Function1<Unit, QTry<Unit, ElnezoError>>() {
                    @Override
                    public QTry<Unit, ElnezoError> invoke(Unit it) {
                        Intrinsics.checkParameterIsNotNull(it, "it");
                        // Last step, whose result is the one returned to the caller.
                        return QTryKt.discardError(locationStatusUpdate.updateServerIfNeeded());
                    }
                });
    }
}
