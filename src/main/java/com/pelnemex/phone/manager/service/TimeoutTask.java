package com.pelnemex.phone.manager.service;

import java.util.TimerTask;

/** Counts the seconds of TimerService; at its time-out it hands the service to TimerHandler. */
class TimeoutTask extends TimerTask {
	private final TimerService service;

	TimeoutTask(TimerService service) {
		this.service = service;
	}

	@Override
	public void run() {
		TimerService.pollCount++;
		if (TimerService.pollCount * 1000L >= TimerService.timeOut) {
			cancel();
			TimerService.timerHandler.obtainMessage(TimerHandler.MSG_TIMEOUT, service).sendToTarget();
		}
	}
}
