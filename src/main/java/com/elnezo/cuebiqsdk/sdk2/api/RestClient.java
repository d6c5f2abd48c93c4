/*
 * Runs an OkHttp request synchronously and parses the response body into a QTry result.
 */
package com.elnezo.cuebiqsdk.sdk2.api;

import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError;
import com.elnezo.cuebiqsdk.kotlinfeat.QTry;

import kotlin.jvm.functions.Function1;
import okhttp3.Request;

public interface RestClient {
    <RawObject> QTry<RawObject, ElnezoError> executeSyncCall(Request request, Function1<? super String, ? extends QTry<RawObject, ElnezoError>> parseServerOutput);
}
