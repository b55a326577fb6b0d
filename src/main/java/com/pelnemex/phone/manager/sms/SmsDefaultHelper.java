/*
 * Static helpers for the platform's default SMS app setting. They can read the current default
 * package, compare it with a given package, and ask the system to switch it through the
 * change-default activity. They also store and read a package name in the app's private
 * preferences, so a previous default can be kept and restored later. The platform calls are made
 * only from KitKat on, where this setting exists.
 */
package com.pelnemex.phone.manager.sms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Telephony;
import android.util.Log;

public class SmsDefaultHelper {
    @SuppressLint("NewApi")
    public static boolean isDefaultSmsPackage(Context context, String packageName) {
        // Stays false below KitKat and when the platform reports no default package (null).
        boolean result = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // at least kitkat
            String defaultSmsApplication = Telephony.Sms.getDefaultSmsPackage(context);
            if (defaultSmsApplication != null && defaultSmsApplication.equals(packageName)) {
                result = true;
            }
        }

        return result;
    }

    @SuppressLint("NewApi")
    public static String getDefaultSmsPackage(Context context) {
        // Stays null below KitKat, and is also null when the platform reports no default.
        String defaultSmsApplication = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // at least kitkat
            defaultSmsApplication = Telephony.Sms.getDefaultSmsPackage(context);
        }

        return defaultSmsApplication;
    }

    public static void saveDefaultSmsPackName(Context context, String packName) {
        // Save and load must use the same file name and key, or the stored name is never found
        // again.
        SharedPreferences prefs = context.getSharedPreferences("Pelnemex_phonemanager", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("SmsPackageName", packName);
        Log.e("defaultSmsApplication", "saveDefaultSmsPackName : " + packName);
        // commit writes synchronously and blocks the calling thread until the write finishes.
        editor.commit();
    }

    public static String loadDefaultSmsPackName(Context context) {
        String smsPackageName = "";

        SharedPreferences prefs = context.getSharedPreferences("Pelnemex_phonemanager", Context.MODE_PRIVATE);
        // Falls back to an empty string when nothing has been saved yet.
        smsPackageName = prefs.getString("SmsPackageName", "");

        return smsPackageName;
    }

    public static void requestDefaultSmsPackage(Context context, String packageName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The system dialog opens only when the package is not already the default, and the
            // call returns without waiting for the user's choice.
            if (!isDefaultSmsPackage(context, packageName)) {
                Intent defaultSmsAppIntent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                defaultSmsAppIntent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName);
                // NEW_TASK is needed because the context may be the application or a service
                // rather than an activity.
                defaultSmsAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(defaultSmsAppIntent);
            }
        }
    }
}
