/*
 * Stores one boolean under its own key. Until accept writes true, the missing key reads as false,
 * so shouldShowPolicy returns true.
 */
package com.pelnemex.phonemanager;

import android.content.Context;

import com.pelnemex.common.util.SharedPrefs;

/**
 * Whether the user accepted the privacy policy (prefs file base_info).
 */
public class PolicyPrefs {
    private static final String FILE = "base_info";
    private static final String KEY = "POLICY_ACCEPTED";

    public static void accept() {
        SharedPrefs.getInstance().put(FILE, KEY, true);
    }

    public static boolean shouldShowPolicy(Context context) {
        return !SharedPrefs.getInstance().get(FILE, KEY, false);
    }
}
