/*
 * Holds one shared Gson instance that any code in the program can use for JSON conversion.
 */
package com.elnezo.cuebiqsdk.utils;

import com.google.gson.Gson;

public final class Utils {
    public static final Gson GSON = new Gson();
}
