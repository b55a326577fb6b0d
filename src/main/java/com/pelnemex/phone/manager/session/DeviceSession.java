package com.pelnemex.phone.manager.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnemex.phone.manager.util.DeviceInfoUtil;

/**
 * The binding of this app to a device (DeviceInfoUtil's user info), kept in preferences; the
 * tools screen shows "connected" while the stored binding is this device's.
 */
public class DeviceSession {
	private final Context context;
	private final SharedPreferences prefs;

	public DeviceSession(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences("device_session", Context.MODE_PRIVATE);
	}

	public boolean isBound() {
		return prefs.getBoolean("bound", false);
	}

	/** [0] the bound account, [1] the bound device id; null when nothing is stored. */
	public String[] getBoundInfo() {
		String account = prefs.getString("account", null);
		String device = prefs.getString("device", null);
		return account == null || device == null ? null : new String[] { account, device };
	}

	/** Binds the account to this device, or drops the binding of that account. */
	public void setBound(boolean bound, String account) {
		if (bound) {
			prefs.edit().putBoolean("bound", true).putString("account", account)
					.putString("device", DeviceInfoUtil.getUserInfo(context)[1]).apply();
		} else if (account == null || account.equals(prefs.getString("account", null))) {
			prefs.edit().clear().apply();
		}
	}
}
