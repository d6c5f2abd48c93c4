/*
 * Keeps one process-wide Environment that request code reads through getCurrent. getCurrent
 * returns null until setCurrent runs, which the ElnezoSDKImpl constructor does. A later setCurrent
 * replaces the Environment for all readers.
 */
package com.elnezo.cuebiqsdk.sdk2;

import com.elnezo.cuebiqsdk.sdk2.models.consent.GAID;

import kotlin.jvm.functions.Function0;

public final class GlobalKt {
    private static Environment current;

    public static final Environment getCurrent() {
        return current;
    }

    public static final void setCurrent(Environment environment) {
        current = environment;
    }

    public static final class Environment {
        /**
         * The three values are suppliers, so each reader gets a fresh gaid, SDK version or OS
         * level at call time.
         */
        private final Function0<GAID> gaid;
        private final Function0<String> elnezoSDKVersion;
        private final Function0<Integer> osVersion;
        /**
         * The base URL that RegulationConsentServerUpdate.post parses with HttpUrl.get before it
         * appends a path.
         */
        private final String apiUrl;

        public Environment(Function0<GAID> gaid, Function0<String> elnezoSDKVersion, Function0<Integer> osVersion, String apiUrl) {
            this.gaid = gaid;
            this.elnezoSDKVersion = elnezoSDKVersion;
            this.osVersion = osVersion;
            this.apiUrl = apiUrl;
        }

        public final Function0<GAID> getGaid() {
            return gaid;
        }

        public final Function0<String> getElnezoSDKVersion() {
            return elnezoSDKVersion;
        }

        public final Function0<Integer> getOsVersion() {
            return osVersion;
        }

        public final String getApiUrl() {
            return apiUrl;
        }
    }
}
