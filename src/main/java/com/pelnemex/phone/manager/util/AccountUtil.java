/*
 * Reads and writes the hotspot's network name and password in the private hotspot_account
 * preferences, falling back to built-in defaults when nothing is saved.
 */
package com.pelnemex.phone.manager.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The hotspot's network name and password, kept in the app's preferences. */
public class AccountUtil {
	private static final String PREFS = "hotspot_account";
	public static final String DEFAULT_SSID = "AirMoreAp";
	public static final String DEFAULT_PASSWORD = "12345678";

	/** [0] the network name, [1] the password. */
	public static String[] loadAccount(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// Each value falls back on its own, so a saved name with no saved password comes back with
		// the default password.
		return new String[] { sp.getString("ssid", DEFAULT_SSID), sp.getString("password", DEFAULT_PASSWORD) };
	}

	public static void saveAccount(Context context, String ssid, String password) {
		// apply writes to disk in the background, but a loadAccount right after already sees the
		// new values.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("ssid", ssid)
				.putString("password", password).apply();
	}
}
