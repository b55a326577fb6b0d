package com.pelnemex.common;

import android.app.Application;
import android.content.Context;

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

    public void init() {
        com.pelnemex.common.log.Logger.debug("CommonApplication init: " + application.getPackageName());
    }

    public Application getApplication() {
        return application;
    }

    public static Context getContext() {
        return instance.application;
    }
}
