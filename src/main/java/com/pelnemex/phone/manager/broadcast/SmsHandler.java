package com.pelnemex.phone.manager.broadcast;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** At a sent SMS's time-out (message 1) reports it if no delivery report has done so. */
class SmsHandler extends Handler {
	SmsHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			SmsRecord sms = (SmsRecord) msg.obj;
			if (SmsBroadcastReceiver.pendingSends.containsKey(sms.uniqueId)) {
				SmsBroadcastReceiver.reportSentResult(sms.uniqueId, sms);
			}
		}
	}
}
