/*
 * Returns a new string map each call with the data the update check sends. It mixes fixed action
 * and product values with the package name, version name, default locale, SDK level, and the build
 * date and category from AppConfig.
 */
package com.pelnemex.phonemanager.params;

import android.os.Build;

import com.pelnemex.phonemanager.GlobalApplication;
import com.pelnemex.phonemanager.util.AppConfig;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The form the update check sends: what the app is and which build it runs.
 */
public class UpdateParams {

    public static Map<String, String> build() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "check-update");
        params.put("product_name", "Android Phone Manager");
        params.put("package", GlobalApplication.getAppContext().getPackageName());
        params.put("version", GlobalApplication.getVersionName());
        params.put("lang", Locale.getDefault().toString());
        // SDK_INT is the integer API level, so Android 11 is sent as 30.
        params.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
        params.put("build_date", AppConfig.buildDate);
        params.put("category", AppConfig.category);
        return params;
    }
}
