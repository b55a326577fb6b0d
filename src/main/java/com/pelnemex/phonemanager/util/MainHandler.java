/*
 * Lazily creates one Handler bound to the main Looper and caches it. The method is synchronized,
 * so concurrent first calls from worker threads share a single instance.
 */
package com.pelnemex.phonemanager.util;

import android.os.Handler;
import android.os.Looper;

/**
 * The main thread's Handler.
 */
public class MainHandler {
    private static Handler handler;

    public static synchronized Handler getHandler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
