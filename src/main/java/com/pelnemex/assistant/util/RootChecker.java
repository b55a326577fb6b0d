/*
 * Guesses whether the device is rooted by looking for an su file in five system directories and,
 * failing that, for two APK files under /system/app, and caches the answer for the process.
 */
package com.pelnemex.assistant.util;

import java.io.File;

public class RootChecker {
    /**
     * Once this is set to 0 or 1 it never changes, so the file checks run on the first call only
     * and later changes on the device are not seen.
     */
    private static int rootState = -1;//0 not root, 1. is root

    public static boolean isRooted() {
        if (rootState == 1) {
            return true;
        } else if (rootState == 0) {
            return false;
        } else {
            boolean result = false;
            try {
                File f;

                String[] binPaths = new String[]{"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};
                for (int i = 0; i < binPaths.length; i++) {
                    f = new File(binPaths[i] + "su");
                    if (f != null && f.exists()) {
                        result = true;
                        break;
                    }
                }

                if (!result) {
                    String[] apkPaths = new String[]{"Superuser", "Kinguser"};
                    for (int i = 0; i < apkPaths.length; i++) {
                        f = new File("/system/app/" + apkPaths[i] + ".apk");
                        if (f != null && f.exists()) {
                            result = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
            }
            // An exception during the search leaves result false, so 0 is cached.
            if (result) {
                rootState = 1;
            } else {
                rootState = 0;
            }
            return result;
        }
    }
}
