/*
 * Android service that runs the embedded Jetty server. start() and stop() send explicit intents to
 * the service. onStartCommand publishes the static instance, goes foreground when a notification
 * is ready, launches server start on a background thread and registers a battery receiver.
 * onDestroy stops the server on another thread, unregisters the receiver, leaves the foreground
 * and clears the instance.
 */
package com.pelnemex.phone.manager.iJetty.server;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import org.eclipse.jetty.server.Server;

import com.pelnemex.assistant.util.AppConfig;
import com.pelnemex.phone.manager.util.NotificationHelper;
import com.pelnemex.common.log.Logger;

public class WebService extends Service {

	/**
	 * Set in onStartCommand and cleared in onDestroy, so it is null after the service is
	 * destroyed.
	 */
	public static WebService instance;
	Server server;
	int port = AppConfig.httpPort;
	private BroadcastReceiver batteryReceiver = new BatteryReceiver(this);

	public static void start(Context context) {
		Logger.log("start WebService");
		Intent intent = new Intent();
		intent.setClass(context, WebService.class);
		context.startService(intent);
	}

	public static void stop(Context context) {
		Logger.log("stop WebService");
		Intent intent = new Intent();
		intent.setClass(context, WebService.class);
		context.stopService(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.log("WebService", "onStart");

		instance = this;
		showNotification();
		startServer();
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		stopServer();
		unregisterReceiver(batteryReceiver);
		stopForeground(true);
		instance = null;
		super.onDestroy();
	}

	private void startServer() {
		// A non-null server means it is already running, and a second start is skipped.
		if (server != null) {
			Logger.log("WebService", "服务器已经开启无须重复开启");
		} else {
			new Thread(new ServerStartTask(this)).start();
		}
	}

	private void stopServer() {
		// Stopping runs on a new thread, so onDestroy does not wait for the server to shut down.
		if (server != null) {
			new Thread(new ServerStopTask(this)).start();
		}
	}

	public void showNotification() {
		// Foreground mode needs both a prepared notification and the enabled flag; otherwise the
		// service runs without one.
		if (NotificationHelper.notification != null && NotificationHelper.enabled) {
			startForeground(NotificationHelper.NOTIFICATION_ID, NotificationHelper.notification);
		}
	}

	public void hideNotification() {
		// Leaves the foreground and removes its notification, then also cancels it through
		// NotificationHelper.
		stopForeground(true);
		if (NotificationHelper.notification != null) {
			NotificationHelper.cancel(getApplicationContext());
		}
	}
}
