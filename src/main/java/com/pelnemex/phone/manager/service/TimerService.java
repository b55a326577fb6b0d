package com.pelnemex.phone.manager.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

public class TimerService extends Service {

	TimerTask timerTask;

	public TimerService() {
		timerTask = new TimeoutTask(this);
	}

	private final Timer timer = new Timer();
	private boolean scheduled;

	static long timeOut = 0;
	static int pollCount = 0;
	static Handler timerHandler = new TimerHandler();

	@Override
	public void onStart(Intent intent, int startId) {
		// TimeOut defaults to 20000 when absent. The task runs immediately, then every 1000 ms; a
		// later start only sets the new time-out.
		timeOut = intent.getLongExtra("TimeOut", 20000);
		if (!scheduled) {
			scheduled = true;
			timer.schedule(timerTask, 0, 1000);
		}
	}

	@Override
	public void onDestroy() {
		timer.cancel();
		pollCount = 0;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
