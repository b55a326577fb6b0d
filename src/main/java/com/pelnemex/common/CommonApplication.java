package com.pelnemex.common;

import android.app.Application;
import android.content.Context;

import com.pelnemex.common.storage.StoragePaths;

/**
 * Holds the Application for the common helpers (prefs, storage, media scans). CommonInitializer
 * creates it when the app starts.
 */
public class CommonApplication {
    private static final CommonApplication instance = new CommonApplication();
    private Application application;

    public static CommonApplication getInstance() {
        return instance;
    }

    public void create(Application application) {
        this.application = application;
    }

    /** Finds the storages for the file helpers. */
    public void init() {
        StoragePaths.init(application);
    }

    public static Context getContext() {
        return instance.application;
    }
}
