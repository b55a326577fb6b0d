package com.pelnemex.common.thread;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs work off the UI thread: one shared pool, and single-thread pools by name, where tasks given
 * to the same name run one after another in order.
 */
public class BackgroundExecutor {
    private static final ExecutorService sharedPool = Executors.newCachedThreadPool(factory("background"));
    private static final Map<String, ExecutorService> singlePools = new ConcurrentHashMap<>();

    private static ThreadFactory factory(final String name) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, name + "-" + count.incrementAndGet());
            }
        };
    }

    public static ExecutorService getInstance() {
        return sharedPool;
    }

    public static ExecutorService getDefault() {
        return sharedPool;
    }

    public static ExecutorService getMain() {
        return sharedPool;
    }

    public static ExecutorService getBackground() {
        return sharedPool;
    }

    /** The single-thread pool of this name, made on first use. */
    public static synchronized ExecutorService getPool(String name) {
        ExecutorService pool = singlePools.get(name);
        if (pool == null) {
            pool = Executors.newSingleThreadExecutor(factory(name));
            singlePools.put(name, pool);
        }
        return pool;
    }

    public static ExecutorService getExecutor(String name) {
        return getPool(name);
    }
}
