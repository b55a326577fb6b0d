/*
 * Stand-in for AndroidAsync's AsyncHttpClient (see WebSocket): opens a web socket with okhttp3 and
 * hands text messages to the socket's StringCallback.
 */
package com.koushikdutta.async.http;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocketListener;

public class AsyncHttpClient {
    private static final AsyncHttpClient defaultInstance = new AsyncHttpClient();
    private final OkHttpClient client = new OkHttpClient();

    public interface WebSocketConnectCallback {
        void onCompleted(Exception ex, WebSocket webSocket);
    }

    public static AsyncHttpClient getDefaultInstance() {
        return defaultInstance;
    }

    /** Connects to a ws:// url with the sub-protocol; the callback gets the socket or the failure. */
    public void websocket(String url, String protocol, final WebSocketConnectCallback callback) {
        Request.Builder request = new Request.Builder().url(url);
        if (protocol != null) {
            request.header("Sec-WebSocket-Protocol", protocol);
        }
        final Socket socket = new Socket();
        client.newWebSocket(request.build(), new WebSocketListener() {
            @Override
            public void onOpen(okhttp3.WebSocket webSocket, Response response) {
                socket.socket = webSocket;
                callback.onCompleted(null, socket);
            }

            @Override
            public void onMessage(okhttp3.WebSocket webSocket, String text) {
                socket.deliver(text);
            }

            @Override
            public void onFailure(okhttp3.WebSocket webSocket, Throwable t, Response response) {
                if (socket.socket == null) {
                    callback.onCompleted(t instanceof Exception ? (Exception) t : new Exception(t), null);
                }
            }
        });
    }

    /** The app's side of an open okhttp3 web socket; text that comes before a callback is kept. */
    private static class Socket implements WebSocket {
        okhttp3.WebSocket socket;
        private StringCallback callback;
        private final List<String> pending = new ArrayList<>();

        @Override
        public void send(String string) {
            socket.send(string);
        }

        @Override
        public synchronized void setStringCallback(StringCallback callback) {
            this.callback = callback;
            for (String text : pending) {
                callback.onStringAvailable(text);
            }
            pending.clear();
        }

        synchronized void deliver(String text) {
            if (callback == null) {
                pending.add(text);
            } else {
                callback.onStringAvailable(text);
            }
        }
    }
}
