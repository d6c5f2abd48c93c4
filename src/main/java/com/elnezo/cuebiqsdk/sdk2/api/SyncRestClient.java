/*
 * Sends an OkHttp request on the calling thread and turns the outcome into a QTry, so the caller
 * gets either its parsed value or a single ElnezoError. IOExceptions while executing or reading
 * the body become network errors with status 408. A non-2xx reply becomes a network error carrying
 * the server's code and message, and a missing body becomes a generic error. The caller-supplied
 * parser runs only on the body text of a successful reply.
 */
package com.elnezo.cuebiqsdk.sdk2.api;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError;
import com.elnezo.cuebiqsdk.kotlinfeat.QTry;
import com.elnezo.cuebiqsdk.kotlinfeat.QTryKt;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class SyncRestClient implements RestClient {
    
    /**
     * Every call made through this instance shares this client, so settings such as timeouts come
     * from whoever builds it.
     */
    private final OkHttpClient client;
    
    public SyncRestClient(OkHttpClient okHttpClient) {
        Intrinsics.checkParameterIsNotNull(okHttpClient, "client");
        this.client = okHttpClient;
    }
    
    @Override
    public <RawObject> QTry<RawObject, ElnezoError> executeSyncCall(Request request, Function1<? super String,
        ? extends QTry<RawObject, ElnezoError>> parseServerOutput) {
        Intrinsics.checkParameterIsNotNull(request, "request");
        Intrinsics.checkParameterIsNotNull(parseServerOutput, "parseServerOutput");
        // Pipeline order matters: execute, reject (and close) non-2xx, take body, fail on null body, read it
        // as text, then parse. A failure at any stage skips the rest.
        return QTryKt.filterNotNull(QTry.Companion.catching(
            (Exception exception) -> {
                Intrinsics.checkParameterIsNotNull(exception, "it");
                // An exception from execute, such as a timeout or a refused connection, is
                // reported as 408 with the exception's message, because no HTTP status exists at
                // this point.
                return ElnezoError.Companion.network(new ElnezoException(408, exception.getMessage()));
            },
            () -> {
                try {
                    // Blocks until the response arrives or the call fails.
                    return client.newCall(request).execute();
                } catch (IOException exception) {
                    throw rethrow(exception);
                }
            }
        ).filterOr(
            (Response r) -> { r.close(); return ElnezoError.Companion.network(new ElnezoException(r.code(), r.message())); },
            (Response r) -> r.isSuccessful()
        ).map(
            (Response it) -> it.body()
        ), ElnezoError.Companion.generic(new ElnezoException("empty body"))).flatMap(
                (ResponseBody body) -> QTry.Companion.catching(
                    (Exception exception) -> {
                        Intrinsics.checkParameterIsNotNull(exception, "it");
                        return ElnezoError.Companion.network(new ElnezoException(408, exception.getMessage()));
                    },
                    () -> {
                        try {
                            // Reads the whole body into one string. A failure partway through is
                            // reported as the same 408 network error as a failed execute.
                            return body.string();
                        } catch (IOException exception) {
                            throw rethrow(exception);
                        }
                    }
                )
        ).flatMap(parseServerOutput);
    }
    
    // Rethrows a checked exception undeclared, so the surrounding catching handler receives it unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so any Throwable passes through. The RuntimeException return
        // type lets callers write throw rethrow(e) so the compiler accepts the branch, though the
        // method never returns.
        throw (T) thrown;
    }
    
    public static final Companion Companion = new Companion(null);
    
    
    public static final class Companion {
        private Companion() {
        }
        
        public Companion(Object marker) {
            this();
        }
        
        
        /**
         * Parser for calls whose reply text is not needed: any body, even empty, gives success
         * with Unit.INSTANCE.
         */
        public final Function1<String, QTry<Unit, ElnezoError>> ignoreServerOutput() {
            return (String it) -> QTry.Companion.success(Unit.INSTANCE);
        }
    }
}
