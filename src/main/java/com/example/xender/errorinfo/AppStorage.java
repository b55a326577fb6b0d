package com.example.xender.errorinfo;

import android.os.Environment;

/** Where the app keeps its files on external storage (crash reports in apo_crash/). */
public class AppStorage {
    public static String getBasePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }
}
