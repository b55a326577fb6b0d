/*
 * Guesses root access by looking for an su binary in five system directories, then for two named
 * APKs under /system/app, and caches the answer in a static field for the rest of the process.
 */
package com.pelnemex.assistant.device;

import java.io.File;

public class RootDetector {
    // -1 = not checked yet, 1 = rooted, 0 = not rooted
    private static int cachedRootState = -1;

    public static boolean isDeviceRooted() {
        // A cached answer skips the file checks, so a later change on the device is never seen.
        if (cachedRootState == 1) {
            return true;
        }

        if (cachedRootState == 0) {
            return false;
        }

        try {
            String[] suPaths = new String[]{"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};
            for (int i = 0; i < suPaths.length; i++) {
                if ((new File(suPaths[i] + "su")).exists()) {
                    cachedRootState = 1;
                    return true;
                }
            }
            String packages[] = new String[]{"Superuser", "Kinguser"};
            for (int i = 0; i < packages.length; i++) {
                if ((new File("/system/app/" + packages[i] + ".apk")).exists()) {
                    cachedRootState = 1;
                    return true;
                }
            }
        } catch (Exception ex) {

        }
        // An exception during the checks is swallowed, and the device is then recorded as not
        // rooted.
        cachedRootState = 0;
        return false;
    }
}
