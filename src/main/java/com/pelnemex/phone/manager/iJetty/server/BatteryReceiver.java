package com.pelnemex.phone.manager.iJetty.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.pelnemex.assistant.util.AppConfig;

/** Keeps the battery level (percent) that the PC client reads, while the server runs. */
class BatteryReceiver extends BroadcastReceiver {
	private final WebService service;

	BatteryReceiver(WebService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		if (level >= 0 && scale > 0) {
			AppConfig.batteryLevel = level * 100 / scale;
		}
	}
}
