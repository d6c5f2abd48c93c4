// Stand-in for the com.utility library's DebugLog (not served by any registry): logcat output while DEBUG is on.
package com.utility;

import android.util.Log;

public class DebugLog {
    public static boolean DEBUG = true;
    private static final String TAG = "DebugLog";

    public static void loge(Object message) {
        if (!DEBUG) {
            return;
        }
        if (message instanceof Throwable) {
            Log.e(TAG, String.valueOf(((Throwable) message).getMessage()), (Throwable) message);
        } else {
            Log.e(TAG, String.valueOf(message));
        }
    }

    public static void logd(String message) {
        if (DEBUG) {
            Log.d(TAG, String.valueOf(message));
        }
    }
}
