/*
 * Static Android helpers that read the USB debugging setting, open the developer options screen
 * with the main settings screen as a fallback, and test for KitKat or later.
 */
package com.pelnemex.assistant.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.pelnemex.common.log.Logger;

public class DeviceUtils {
    /**
     * 判断手机ADB是否开启
     *
     * @return true 开启 false 未开启
     */
    public static boolean isAdbEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // A missing setting reads as 0, which gives false.
            return Settings.Secure.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0)  > 0 ;
        } else {
            return Settings.Secure.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) > 0;

        }
    }


    // 打开开发者模式
    public static void openDeveloperOptions(Context context) {
        // With a null context nothing happens.
        if (context != null) {
            try {
                Intent intent = new Intent();
                // If no activity handles this action, startActivity throws and the main settings
                // screen is tried instead; a second failure is only logged.
                intent.setAction("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("openDeveloperMode e:" + e.getMessage());
                try {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                } catch (Exception e2) {
                    Logger.error("openDeveloperMode e2:" + e2.getMessage());
                }
            }
        }
    }

    public static boolean isKitKatOrLater() {
        // KitKat is API level 19.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
