package com.pelnemex.phone.manager.activity;

import android.os.Handler;
import android.os.Message;

/** The song list's handler: a media-store change (1) rescans, a finished scan (2) redraws. */
class MusicHandler extends Handler {
	static final int MSG_LOADED = 2;
	private final MusicActivity activity;

	MusicHandler(MusicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			activity.scanSongs();
		} else if (msg.what == MSG_LOADED) {
			activity.findViewById(com.pelnemex.phone.manager.R.id.empty).setVisibility(android.view.View.GONE);
			activity.showSongList();
		}
	}
}
