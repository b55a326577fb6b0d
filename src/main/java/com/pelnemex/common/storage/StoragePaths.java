package com.pelnemex.common.storage;

import android.content.Context;
import android.os.Environment;

import com.pelnemex.common.CommonApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Where the phone's storages are mounted: the phone's shared storage and the removable (SD)
 * storages, plus the folders the app saves into.
 */
public class StoragePaths {
    /** Where screenshots taken for the web page are saved (set by init). */
    public static String screenshotDir;
    /** Where files prepared for a download are kept (set by init). */
    public static String downloadCacheDir;
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        screenshotDir = getPhonePath() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Screenshots";
        File cache = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        downloadCacheDir = new File(cache, "download").getAbsolutePath();
        new File(screenshotDir).mkdirs();
        new File(downloadCacheDir).mkdirs();
    }

    private static Context context() {
        return context != null ? context : CommonApplication.getContext();
    }

    /** The phone's shared storage, such as /storage/emulated/0. */
    public static String getPhonePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getStorageRoot() {
        return getPhonePath();
    }

    public static String getSdCardPath() {
        return getPhonePath();
    }

    /** The roots of the removable storages that are mounted now. */
    public static List<String> getSdPaths() {
        List<String> paths = new ArrayList<>();
        Context ctx = context();
        if (ctx == null) {
            return paths;
        }
        File[] dirs = ctx.getExternalFilesDirs(null);
        // The first one is on the phone's shared storage; each other one is
        // <volume>/Android/data/<package>/files on a removable storage.
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] == null) {
                continue;
            }
            String path = dirs[i].getAbsolutePath();
            int end = path.indexOf(File.separator + "Android" + File.separator + "data");
            if (end > 0) {
                paths.add(path.substring(0, end));
            }
        }
        return paths;
    }

    public static List<String> getExtSdCardPaths() {
        return getSdPaths();
    }

    public static List<String> getStorages() {
        return getSdPaths();
    }

    /** The phone's storage first, then the removable ones. */
    public static List<String> getMountPoints() {
        List<String> paths = new ArrayList<>();
        paths.add(getPhonePath());
        paths.addAll(getSdPaths());
        return paths;
    }

    public static List<String> getPaths() {
        return getMountPoints();
    }

    public static List<String> getRootPaths() {
        return getMountPoints();
    }

    public static File getDefaultStorageDir(Context ctx) {
        return Environment.getExternalStorageDirectory();
    }

    public static File getAppFilesDir(Context ctx) {
        File dir = ctx.getExternalFilesDir(null);
        return dir != null ? dir : ctx.getFilesDir();
    }

    public static File getAppFilesDir(Context ctx, String name) {
        File dir = new File(getAppFilesDir(ctx), name);
        dir.mkdirs();
        return dir;
    }

    /** The storages with their total and free bytes, for the log. */
    public static String getStorageInfo(Context ctx) {
        StringBuilder sb = new StringBuilder("storages:");
        for (String path : getMountPoints()) {
            File file = new File(path);
            sb.append(' ').append(path).append(" (total ").append(file.getTotalSpace())
                    .append(", free ").append(file.getFreeSpace()).append(')');
        }
        return sb.toString();
    }
}
