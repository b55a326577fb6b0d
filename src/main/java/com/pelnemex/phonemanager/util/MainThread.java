/*
 * Singleton that queues a Runnable on the main thread through MainHandler. A post always runs
 * later, never inline.
 */
package com.pelnemex.phonemanager.util;

/**
 * Posts work to the main thread.
 */
public class MainThread {
    private static final MainThread INSTANCE = new MainThread();

    public static MainThread getInstance() {
        return INSTANCE;
    }

    public void post(Runnable runnable) {
        MainHandler.getHandler().post(runnable);
    }
}
