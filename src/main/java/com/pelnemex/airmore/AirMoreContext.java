package com.pelnemex.airmore;

import android.app.Application;

import com.pelnemex.airmore.config.StoragePaths;
import com.pelnemex.common.file.FileOperations;

/**
 * Process-wide entry of the web connection; GlobalApplication.onCreate calls init first.
 */
public class AirMoreContext {

    private static class InstanceHolder {
        public static final AirMoreContext instance = new AirMoreContext();
    }

    public static AirMoreContext getInstance() {
        return InstanceHolder.instance;
    }

    private AirMoreContext() {
    }

    public AirMoreContext init(Application application) {
        StoragePaths.init(application.getApplicationContext());
        return this;
    }

    /**
     * File access of the handlers (uploads onto the SD card ask the host for the SD-card grant).
     */
    public FileOperations getStorageHandler() {
        return FileOperations.getInstance();
    }
}
