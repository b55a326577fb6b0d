package com.pelnemex.phone.manager.hotspot;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

/**
 * Turns the phone's Wi-Fi hotspot on and off through WifiManager's hidden hotspot calls and keeps
 * the name and password it was started with. Where the platform refuses those calls, the
 * methods report false.
 */
public class HotspotManager {
	private final SharedPreferences prefs;
	private WifiManager wifiManager;

	public HotspotManager(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		prefs = context.getSharedPreferences("hotspot_session", Context.MODE_PRIVATE);
	}

	/** The name and password of the hotspot as last started; null before the first start. */
	public String[] getSavedAccount() {
		String ssid = prefs.getString("ssid", null);
		return ssid == null ? null : new String[] { ssid, prefs.getString("password", "") };
	}

	public boolean isApEnabled() {
		try {
			Method m = wifiManager.getClass().getMethod("isWifiApEnabled");
			return (Boolean) m.invoke(wifiManager);
		} catch (Exception e) {
			return false;
		}
	}

	public boolean setApEnabled(boolean enabled, String ssid) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = ssid;
		return setWifiApEnabled(config, enabled);
	}

	/** Starts the hotspot named ssid with a WPA2 password; name is the account it belongs to. */
	public boolean startAp(String name, String ssid, String password, boolean enabled) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = ssid;
		config.preSharedKey = password;
		config.allowedKeyManagement.set(4); // WPA2_PSK
		boolean ok = setWifiApEnabled(config, enabled);
		if (ok) {
			prefs.edit().putString("ssid", ssid).putString("password", password).apply();
		}
		return ok;
	}

	private boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
		if (wifiManager == null) {
			return false;
		}
		try {
			if (enabled) {
				wifiManager.setWifiEnabled(false);
			}
			Method m = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			return (Boolean) m.invoke(wifiManager, config, enabled);
		} catch (Exception e) {
			return false;
		}
	}

	public void release() {
		wifiManager = null;
	}
}
