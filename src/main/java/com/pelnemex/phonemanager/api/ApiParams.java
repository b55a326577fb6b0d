/*
 * Builds a new string map each call. It mixes fixed action and product values with the device's
 * ANDROID_ID, the app version, the default locale, the build category and both times as decimal
 * strings.
 */
package com.pelnemex.phonemanager.api;

import android.provider.Settings;

import com.pelnemex.phonemanager.GlobalApplication;
import com.pelnemex.phonemanager.util.AppConfig;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The form of a run-time record: when the app ran, and which install and build it was.
 */
public class ApiParams {

    public static Map<String, String> buildRunTimeParams(long startTime, long endTime) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "run-time");
        params.put("product_name", "Android Phone Manager");
        params.put("device_id", Settings.Secure.getString(
                GlobalApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID));
        params.put("version", GlobalApplication.getVersionName());
        // Locale.toString gives forms such as en_US.
        params.put("lang", Locale.getDefault().toString());
        params.put("category", AppConfig.category);
        // No unit is applied here; a startTime of 90000 is sent as the string 90000.
        params.put("start_time", String.valueOf(startTime));
        params.put("end_time", String.valueOf(endTime));
        return params;
    }
}
