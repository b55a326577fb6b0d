package com.pelnemex.airmore.config;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Folders of the web connection: saved screenshots (media-scanned) and files only kept until they
 * are sent. Set by AirMoreContext.init.
 */
public class StoragePaths {
    public static String screenshotDir;
    public static String downloadCacheDir;

    public static void init(Context context) {
        File pictures = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (pictures == null) {
            pictures = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        File screenshots = new File(pictures, "Screenshots");
        File cache = new File(context.getCacheDir(), "download");
        screenshots.mkdirs();
        cache.mkdirs();
        screenshotDir = screenshots.getAbsolutePath();
        downloadCacheDir = cache.getAbsolutePath();
    }
}
