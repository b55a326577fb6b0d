package com.library.app;

/**
 * An installed package. appType: 1 system, 0 user; location: 1 external storage, 0 internal.
 * installTime in milliseconds, size (of the APK) in bytes.
 */
public class AppInfo {
    public String packageName;
    public String showName;
    public String version;
    public int versionCode;
    public int appType;
    public int location;
    public long size;
    public long installTime;
    public String apkPath;
    /** Ticked in the app manager's list (older screens). */
    public boolean checked;
}
