package com.pelnemex.phone.manager.ui;

import android.content.Context;
import android.provider.Settings;

/** Whether the app may change system settings, which turning the hotspot on needs. */
public class HotspotSettingsChecker {
	public static boolean check(Context context) {
		return Settings.System.canWrite(context);
	}
}
