package com.elnezo.cuebiqsdk.sdk2.api;

import c.e.a.a_2;
import c.e.a.b_2;
import c.e.b.e;
import c.e.b.h;
import c.j;

import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError;
import com.elnezo.cuebiqsdk.kotlinfeat.QTry;
import com.elnezo.cuebiqsdk.kotlinfeat.QTryKt;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Blocking RestClient: runs one OkHttp call on the calling thread and folds every failure into a
 * QTry error instead of throwing.
 */
public final class SyncRestClient implements RestClient {
    
    private final OkHttpClient client;
    
    public SyncRestClient(OkHttpClient okHttpClient) {
        h.b(okHttpClient, "client");
        this.client = okHttpClient;
    }
    
    @Override
    public <RawObject> QTry<RawObject, ElnezoError> executeSyncCall(Request request, b_2<? super String,
        ? extends QTry<RawObject, ElnezoError>> parseServerOutput) {
        h.b(request, "request");
        h.b(parseServerOutput, "parseServerOutput");
        // Pipeline order matters: execute, reject non-2xx, take body, fail on null body, read it
        // as text, then parse. A failure at any stage skips the rest.
        return QTryKt.filterNotNull(QTry.Companion.catching(
            (b_2<? super Exception, ? extends ElnezoError>) ((Exception exception) -> {
                h.b(exception, "it");
                // Any exception from execute, not only timeouts, is reported as a network error
                // with code 408.
                return ElnezoError.Companion.network(new ElnezoException(408, exception.getMessage()));
            }),
            (a_2<? extends Response>) ((a_2) () -> {
                try {
                    return SyncRestClient.this.client.newCall(request).execute();
                } catch (IOException exception) {
                    // Checked IOException is passed on undeclared so the catching handler above
                    // turns it into an error value.
                    throw rethrow(exception);
                }
            })
        ).filterOr(
            (b_2<? super Response, ? extends ElnezoError>) ((Response r) -> ElnezoError.Companion.network(new ElnezoException(r.code(), r.message()))),
            (b_2<? super Response, Boolean>) ((Response r) -> r.isSuccessful())
        ).map(
            (b_2<? super Response, ? extends ResponseBody>) ((Response it) -> it.body())
        ), ElnezoError.Companion.generic(new ElnezoException("empty body"))).flatMap(
            (b_2<? super ResponseBody, ? extends QTry<String, ElnezoError>>) (
                (ResponseBody body) -> QTry.Companion.catching(
                    (b_2<? super Exception, ? extends ElnezoError>) ((Exception exception) -> {
                        h.b(exception, "it");
                        // Failures while reading the body text are also reported with code 408.
                        return ElnezoError.Companion.network(new ElnezoException(408, exception.getMessage()));
                    }),
                    (a_2<? extends String>) ((a_2) () -> {
                        try {
                            // Reads the whole body into memory; OkHttp allows this only once per
                            // response.
                            return body.string();
                        } catch (IOException exception) {
                            throw rethrow(exception);
                        }
                    })
                )
            )
        ).flatMap(parseServerOutput);
    }
    
    // Rethrows a checked exception undeclared, so the surrounding catching handler receives it unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    
    public static final Companion Companion = new Companion(null);
    
    
    public static final class Companion {
        private Companion() {
        }
        
        public Companion(e marker) {
            this();
        }
        
        
        /**
         * Parser for calls whose reply text is not needed: any body, even empty, gives success
         * with j.a.
         */
        public final b_2<String, QTry<j, ElnezoError>> ignoreServerOutput() {
            return (String it) -> QTry.Companion.success(j.a);
        }
    }
}
