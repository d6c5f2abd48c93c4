package com.elnezo.cuebiqsdk.sdk2.api;

import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError;
import com.elnezo.cuebiqsdk.kotlinfeat.QTry;
import com.elnezo.cuebiqsdk.sdk2.GlobalKt;
import com.elnezo.cuebiqsdk.sdk2.models.consent.GAID;

import org.junit.Test;

import java.net.ServerSocket;

import kotlin.Unit;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;

public class SyncTrackingGAIDClientTest {
    @Test
    public void serverErrorEndsInNetworkErrorWithItsCode() throws Exception {
        // Port 0 lets the operating system pick a free port.
        StandInServer server = StandInServer.start(0);
        try {
            assertEquals(404, send(server.url() + "/unknown/").getException().getCode());
        } finally {
            server.stop();
        }
    }

    @Test
    public void errorReplyWithABodyIsClosedAndItsConnectionReused() throws Exception {
        StandInServer server = StandInServer.start(0);
        try {
            OkHttpClient client = new OkHttpClient();
            QTry<Unit, ElnezoError> result = new SyncRestClient(client).executeSyncCall(
                    new Request.Builder().url(server.url() + "/me").build(), SyncRestClient.Companion.ignoreServerOutput());
            assertEquals(401, ((QTry.Failure<Unit, ElnezoError>) result).getError().getException().getCode());
            // One idle connection in the pool shows the error response was closed and its
            // connection released; a body left open would keep the connection in use.
            assertEquals(1, client.connectionPool().idleConnectionCount());
        } finally {
            server.stop();
        }
    }

    @Test
    public void unreachableServerEndsInNetworkError408() throws Exception {
        int port;
        // Binding and then closing a socket yields a port with nothing listening on it, so the
        // client's connection attempt is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ElnezoError error = send("http://127.0.0.1:" + port + "/");
        assertEquals("network", error.getType());
        assertEquals(408, error.getException().getCode());
    }

    private static ElnezoError send(String apiUrl) {
        // Only the API URL matters to the client here, so the GAID supplier, SDK version and OS
        // version are left null.
        GlobalKt.setCurrent(new GlobalKt.Environment(null, null, null, apiUrl));
        // The cast in the next line assumes failure; a successful call would throw
        // ClassCastException.
        QTry<Unit, ElnezoError> result = SyncTrackingGAIDClient.standard(new OkHttpClient()).executeCall("gaid-1", GAID.Status.Enabled, "key");
        return ((QTry.Failure<Unit, ElnezoError>) result).getError();
    }
}
