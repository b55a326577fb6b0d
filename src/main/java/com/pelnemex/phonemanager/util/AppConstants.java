/*
 * Keeps the app's fixed constants in nested static classes; PermissionKeys holds the Android
 * runtime permissions that are requested together, as one array a caller can pass whole.
 */
package com.pelnemex.phonemanager.util;

import android.Manifest;

public class AppConstants {

    public static class PermissionKeys {
        /**
         * The permissions the splash screen asks for before HomeActivity.
         */
        public static String[] permission = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.SEND_SMS,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
    }
}
