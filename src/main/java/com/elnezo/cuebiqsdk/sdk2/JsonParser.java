/*
 * Converts an object of the given class to JSON, reporting a failure as an ElnezoError.
 */
package com.elnezo.cuebiqsdk.sdk2;

import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError;
import com.elnezo.cuebiqsdk.kotlinfeat.QTry;

public interface JsonParser {
    QTry<String, ElnezoError> fromObjectToJson(Object object, Class<?> type);
}
