/*
 * Groups the app key, package name, SDK version and OS version as four immutable strings.
 */
package com.elnezo.cuebiqsdk.sdk2.models;

public final class StandardRequirements {
    private final String appKey;
    private final String packageName;
    private final String sdkVersion;
    private final String osVersion;

    public StandardRequirements(String appKey, String packageName, String sdkVersion, String osVersion) {
        this.appKey = appKey;
        this.packageName = packageName;
        this.sdkVersion = sdkVersion;
        this.osVersion = osVersion;
    }
}
