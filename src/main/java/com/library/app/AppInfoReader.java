/*
 * Builds AppInfo records from PackageManager data, either for every installed package or for one
 * package name. Both paths share toAppInfo; packages without an ApplicationInfo are skipped in the
 * list and give null from read.
 */
package com.library.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Installed packages from the PackageManager.
 */
public class AppInfoReader {
    private final PackageManager pm;

    public AppInfoReader(Context context) {
        pm = context.getPackageManager();
    }

    public List<AppInfo> getInstalledApps() {
        List<AppInfo> list = new ArrayList<>();
        // Flags 0 asks only for basic package data, no activities or signatures.
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            if (info.applicationInfo != null) {
                list.add(toAppInfo(info));
            }
        }
        return list;
    }

    /** The installed package pkg, or null. */
    public AppInfo read(String pkg) {
        try {
            PackageInfo info = pm.getPackageInfo(pkg, 0);
            return info.applicationInfo == null ? null : toAppInfo(info);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private AppInfo toAppInfo(PackageInfo info) {
        ApplicationInfo app = info.applicationInfo;
        AppInfo appInfo = new AppInfo();
        appInfo.packageName = info.packageName;
        appInfo.showName = String.valueOf(app.loadLabel(pm));
        appInfo.version = info.versionName;
        appInfo.versionCode = info.versionCode;
        // Maps the flag bits to AppInfo's codes: system 1, user 0; external storage 1, internal 0.
        appInfo.appType = (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ? 1 : 0;
        appInfo.location = (app.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0 ? 1 : 0;
        appInfo.apkPath = app.sourceDir;
        // File.length gives 0 when the APK cannot be read, so size becomes 0 rather than failing.
        appInfo.size = app.sourceDir == null ? 0 : new File(app.sourceDir).length();
        appInfo.installTime = info.firstInstallTime;
        return appInfo;
    }
}
