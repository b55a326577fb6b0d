package com.pelnemex.phone.manager.service;

import android.app.Service;
import android.os.Handler;
import android.os.Message;

/** Ends TimerService when its time-out has passed and resets the count. */
class TimerHandler extends Handler {
	static final int MSG_TIMEOUT = 1;

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == MSG_TIMEOUT) {
			TimerService.pollCount = 0;
			((Service) msg.obj).stopSelf();
		}
	}
}
