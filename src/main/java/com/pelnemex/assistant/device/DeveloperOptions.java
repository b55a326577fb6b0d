/*
 * Reads the USB debugging flag and opens the developer settings screen, falling back to the
 * general settings screen; all methods are static and keep no state.
 */
package com.pelnemex.assistant.device;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.pelnemex.common.log.Logger;

public class DeveloperOptions {
    /**
     * A setting that is absent reads as 0 and so counts as off; any positive value counts as on.
     */
    public static boolean isAdbEnabled(Context context) {
        boolean adbEnabled = false;

        // From API 17 the flag is read under the Settings.Global key name, and on older releases
        // under the Settings.Secure key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            adbEnabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) > 0;
        } else {
            adbEnabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ADB_ENABLED, 0) > 0;
        }
        return adbEnabled;
    }

    public static void openDeveloperMode(Context context) {
        if (context == null) {
            return;
        }
        // Any exception from the first launch leads to a second try with the general settings
        // screen; a second failure is only logged.
        try {
            Intent intent = new Intent();
            intent.setAction("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.error("openDeveloperMode e:" + ex.getMessage());
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
            } catch (Exception exx) {
                Logger.error("openDeveloperMode e2:" + exx.getMessage());
            }
        }
    }

    /**
     * True from API 19 up.
     */
    public static boolean isKitKatOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
