package com.pelnemex.phone.manager.util;

import com.library.app.AppInfo;
import com.library.app.AppInfoReader;
import com.pelnemex.assistant.AppContext;

import java.util.Map;

/** The APK the PC last pushed for installing, and the installed apps by package name. */
public class ApkSyncHelper {
	public static String apkPath = "";

	/** GlobalConfig.appCache, read from the package manager now so a new install is in it. */
	public static synchronized Map<String, AppInfo> getAppInfos() {
		for (AppInfo info : new AppInfoReader(AppContext.getContext()).getInstalledApps()) {
			GlobalConfig.appCache.put(info.packageName, info);
			GlobalConfig.packageTracker.add(info.packageName);
		}
		return GlobalConfig.appCache;
	}
}
