package com.pelnemex.phone.manager.util;

import com.library.app.AppInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** The installed-apps bookkeeping of the older PC connection. */
public class GlobalConfig {
	/** Installed apps by package name, as last sent to the PC (filled by ApkSyncHelper). */
	public static final Map<String, AppInfo> appCache = new HashMap<String, AppInfo>();
	/** Package names the PC has listed. */
	public static final Set<String> packageTracker = new HashSet<String>();
	/** Broadcast after an uninstall so app lists reload. */
	public static final String refreshAction = "com.pelnemex.phone.manager.action.REFRESH_APPS";
	public static boolean pendingRefresh;
}
