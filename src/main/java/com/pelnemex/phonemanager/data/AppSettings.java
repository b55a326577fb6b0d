/*
 * Holds user toggles and a save path as a lazily created singleton mirroring the setting_info
 * preference group. Every value is read once in the constructor, and each setter writes the
 * preference first and then the cached field, so getters never touch storage. loadSettings is
 * private and runs only from the constructor, so values written to these keys by other code after
 * creation are not seen by this instance.
 */
package com.pelnemex.phonemanager.data;

import com.pelnemex.common.util.SharedPrefs;

/**
 * 设置
 */
public class AppSettings {

    private SharedPrefs prefs = SharedPrefs.getInstance();

    private static class InstanceHolder {
        public static final AppSettings INSTANCE = new AppSettings();
    }

    public static AppSettings getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private boolean qrScanVoice;
    private boolean postCrashLog;
    private boolean keepScreenOn;
    private boolean autoCheckVersion;
    private boolean displayHiddenFiles;
    private String appSaveRootPath;

    private AppSettings() {
        loadSettings();
    }

    private void loadSettings() {
        // Defaults when a key is absent: scan sound, crash-log upload and version auto-check start
        // on; screen-on and hidden files start off; the save path starts empty.
        qrScanVoice = prefs.get("setting_info", "QrScanVoiceToggle", true);
        postCrashLog = prefs.get("setting_info", "PostCrashLogToggle", true);
        keepScreenOn = prefs.get("setting_info", "KeepScreenOnToggle", false);
        autoCheckVersion = prefs.get("setting_info", "AutoCheckVersionToggle", true);
        displayHiddenFiles = prefs.get("setting_info", "DisplayHiddenFiles", false);
        appSaveRootPath = prefs.get("setting_info", "AppSaveRootPath", "");
    }

    public boolean isQrScanVoice() {
        return qrScanVoice;
    }

    public boolean isPostCrashLog() {
        return postCrashLog;
    }

    public void setPostCrashLog(boolean postCrashLog) {
        prefs.put("setting_info", "PostCrashLogToggle", postCrashLog);
        this.postCrashLog = postCrashLog;
    }

    public boolean isAutoCheckVersion() {
        return autoCheckVersion;
    }

    public void setAutoCheckVersion(boolean autoCheckVersion) {
        prefs.put("setting_info", "AutoCheckVersionToggle", autoCheckVersion);
        this.autoCheckVersion = autoCheckVersion;
    }

    public boolean isDisplayHiddenFiles() {
        return displayHiddenFiles;
    }

    public void setDisplayHiddenFiles(boolean displayHiddenFiles) {
        prefs.put("setting_info", "DisplayHiddenFiles", displayHiddenFiles);
        this.displayHiddenFiles = displayHiddenFiles;
    }

    public String getAppSaveRootPath() {
        return appSaveRootPath;
    }

    /**
     * The path is stored exactly as given; nothing here checks that it exists or is writable.
     */
    public void setAppSaveRootPath(String appSaveRootPath) {
        prefs.put("setting_info", "AppSaveRootPath", appSaveRootPath);
        this.appSaveRootPath = appSaveRootPath;
    }
}
