/*
 * Reads and writes single values in SharedPreferences files named by each call, through one shared
 * instance. Each call opens the file from CommonApplication's context in private mode. Writes use
 * apply, so a later get returns the new value at once while the disk write happens later.
 */
package com.pelnemex.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnemex.common.CommonApplication;

/**
 * Reads and writes values in the app's SharedPreferences files, each call naming its file.
 */
public class SharedPrefs {
    private static final SharedPrefs instance = new SharedPrefs();

    public static SharedPrefs getInstance() {
        return instance;
    }

    private SharedPreferences prefs(String file) {
        return CommonApplication.getContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public boolean get(String file, String key, boolean def) {
        // Reading a key that was stored with another type throws ClassCastException.
        return prefs(file).getBoolean(key, def);
    }

    public long get(String file, String key, long def) {
        return prefs(file).getLong(key, def);
    }

    public String get(String file, String key, String def) {
        return prefs(file).getString(key, def);
    }

    public void put(String file, String key, boolean value) {
        // Each put makes its own editor. To store several values together, use edit(file), put the
        // values, then pass the editor to commit.
        prefs(file).edit().putBoolean(key, value).apply();
    }

    public void put(String file, String key, long value) {
        prefs(file).edit().putLong(key, value).apply();
    }

    public void put(String file, String key, String value) {
        prefs(file).edit().putString(key, value).apply();
    }

    /**
     * getLong, putLong, getString and putString only pick the matching get or put overload.
     */
    public long getLong(String file, String key, long def) {
        return get(file, key, def);
    }

    public void putLong(String file, String key, long value) {
        put(file, key, value);
    }

    public String getString(String file, String key, String def) {
        return get(file, key, def);
    }

    public void putString(String file, String key, String value) {
        put(file, key, value);
    }

    public SharedPreferences.Editor edit(String file) {
        return prefs(file).edit();
    }

    public void commit(SharedPreferences.Editor editor) {
        // This applies rather than commits, so it returns before the disk write and gives no
        // success result.
        editor.apply();
    }
}
