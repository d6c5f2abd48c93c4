/*
 * Serializes objects to JSON with Gson and wraps the result in a QTry.
 */
package com.elnezo.cuebiqsdk.sdk2;

import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError;
import com.elnezo.cuebiqsdk.kotlinfeat.QTry;
import com.elnezo.cuebiqsdk.sdk2.api.ElnezoException;
import com.google.gson.Gson;

public final class ElnezoGsonParser implements JsonParser {
    private final Gson gson;

    public ElnezoGsonParser(Gson gson) {
        this.gson = gson;
    }

    @Override
    public QTry<String, ElnezoError> fromObjectToJson(Object object, Class<?> type) {
        // Any exception from toJson becomes a generic error with code 0 that keeps only the
        // exception's message.
        return QTry.Companion.catching(e -> ElnezoError.Companion.generic(new ElnezoException(e.getMessage())), () -> gson.toJson(object, type));
    }
}
