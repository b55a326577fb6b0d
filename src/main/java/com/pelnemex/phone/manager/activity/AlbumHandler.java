package com.pelnemex.phone.manager.activity;

import android.os.Handler;
import android.os.Message;

/** The album list's handler: a media-store change (1) reloads, a finished load (2) redraws. */
class AlbumHandler extends Handler {
	static final int MSG_LOADED = 2;
	private final PicMainActivity activity;

	AlbumHandler(PicMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			activity.loadAlbums();
		} else if (msg.what == MSG_LOADED) {
			activity.initListView();
		}
	}
}
