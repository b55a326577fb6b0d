package com.pelnemex.phone.manager.activity;

import android.os.Handler;
import android.os.Message;

/** The video grid's handler: a media-store change (1) rescans, a finished scan (2) redraws. */
class VideoHandler extends Handler {
	static final int MSG_LOADED = 2;
	private final VideoActivity activity;

	VideoHandler(VideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			activity.scanMedia();
		} else if (msg.what == MSG_LOADED) {
			activity.refreshList();
		}
	}
}
