package com.elnezo.cuebiqsdk.gdpr;

import android.content.SharedPreferences;

/**
 * The older GDPR store: the advertising ID as last read, and the old GDPR answer that the migration moves.
 */
public final class GDPRSharedPref {
    /**
     * The same preferences file as SDKStatusAccessor, so key names must not clash.
     */
    private final SharedPreferences prefs;

    public GDPRSharedPref(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public final void setIsGAIDDisabled(boolean disabled) {
        // apply() writes in the background, unlike the accessor's commit().
        prefs.edit().putBoolean("is_gaid_disabled", disabled).apply();
    }

    public final void saveGoogleAdvID(String gaid) {
        prefs.edit().putString("google_adv_id", gaid).apply();
    }

    public final GDPRStatusProvider.GDPRComplianceStatus getGDPRComplianceStatus() {
        // A missing value reads as UNKNOWN; a stored name with no matching constant makes valueOf
        // throw.
        return GDPRStatusProvider.GDPRComplianceStatus.valueOf(prefs.getString("gdpr_compliance_status", "UNKNOWN"));
    }
}
