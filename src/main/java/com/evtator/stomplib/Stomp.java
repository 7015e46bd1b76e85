/*
 * The single entry point that builds a StompClient for a URI, its HTTP headers and an
 * OkHttpClient.
 */
package com.evtator.stomplib;

import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * Makes STOMP clients. The app talks STOMP over a WebSocket; OkHttp opens the socket.
 */
public class Stomp {

    public enum ConnectionProvider {
        OKHTTP
    }

    /**
     * A client for the STOMP endpoint at uri (ws:// or wss://); the headers go with the
     * WebSocket's opening request. Nothing is opened until connect().
     */
    public static StompClient over(ConnectionProvider provider, String uri, Map<String, String> connectHttpHeaders,
                                   OkHttpClient okHttpClient) {
        // StompClient's constructor is package-private, so code outside this package gets clients
        // only here.
        return new StompClient(uri, connectHttpHeaders, okHttpClient);
    }
}
