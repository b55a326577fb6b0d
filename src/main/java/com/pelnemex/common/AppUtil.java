/*
 * Reports whether a package is installed by asking the PackageManager for its info and treating a
 * not-found error as absent.
 */
package com.pelnemex.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Facts about installed apps.
 */
public class AppUtil {
    public static boolean isAppInstalled(Context context, String packageName) {
        // A null or empty name counts as absent, with no lookup.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
