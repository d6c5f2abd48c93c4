/*
 * Lists the three answers that the older GDPR store can hold.
 */
package com.elnezo.cuebiqsdk.gdpr;

public final class GDPRStatusProvider {
    public enum GDPRComplianceStatus {
        UNKNOWN, REFUSED, ACCEPTED
    }
}
