package com.pelnemex.phonemanager;

import android.content.Context;

import com.pelnemex.common.util.SharedPrefs;

/**
 * When the splash screen last asked for permissions (prefs file base_info).
 */
public class AppPrefs {
    private static final String FILE = "base_info";
    private static final String KEY = "PERMISSION_REQUEST_TIME";
    /**
     * The permissions screen is shown again at most once a day.
     */
    private static final long INTERVAL = 24 * 60 * 60 * 1000L;

    public static boolean shouldRequestPermissions(Context context) {
        long last = SharedPrefs.getInstance().get(FILE, KEY, 0L);
        long now = System.currentTimeMillis();
        return last > now || now - last >= INTERVAL;
    }

    public static void saveRequestTime(long time) {
        SharedPrefs.getInstance().put(FILE, KEY, time);
    }
}
