/*
 * Stand-in for AndroidAsync (com.koushikdutta.async), which no package registry serves: only the
 * members this app calls. The connection is an okhttp3 WebSocket (see AsyncHttpClient).
 */
package com.koushikdutta.async.http;

public interface WebSocket {
    void send(String string);

    void setStringCallback(StringCallback callback);

    interface StringCallback {
        void onStringAvailable(String s);
    }
}
