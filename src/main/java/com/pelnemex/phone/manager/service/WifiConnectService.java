/*
 * Android service that keeps one WifiContentServer on AppConfig.socketPort. start() sends an
 * explicit intent, and onStartCommand creates and starts the connector only when none exists, so
 * repeated starts reuse it. onDestroy stops it and resets the static field so the next start
 * builds a new one.
 */
package com.pelnemex.phone.manager.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.pelnemex.assistant.connect.codelink.WifiContentServer;
import com.pelnemex.assistant.util.AppConfig;
import com.pelnemex.common.log.Logger;

public class WifiConnectService extends Service {

	/**
	 * Static, so one connector outlives each service object; null means none is running.
	 */
	private static WifiContentServer connector = null;

	public static void start(Context context) {
		Logger.log("startwificontentService");
		Intent intent = new Intent();
		intent.setClass(context, WifiConnectService.class);
		context.startService(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Logger.log("WifiConnectService onCreate");
		Log.e("Services", "onCreate");
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.log("WifiConnectService onStart");

		if (connector == null) {
			connector = new WifiContentServer(AppConfig.socketPort);
			connector.start();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Logger.log("WifiConnectService onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		Logger.log("WifiConnectService onDestroy");
		super.onDestroy();

		if (connector != null) {
			connector.stop();
			connector = null;
		}
	}
}
