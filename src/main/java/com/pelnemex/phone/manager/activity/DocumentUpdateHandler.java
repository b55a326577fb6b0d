package com.pelnemex.phone.manager.activity;

import android.os.Handler;
import android.os.Message;

/** The document list's handler: a media-store change (1) reloads, a finished load (2) redraws. */
class DocumentUpdateHandler extends Handler {
	static final int MSG_LOADED = 2;
	private final DocumentActivity activity;

	DocumentUpdateHandler(DocumentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			activity.loadDocuments();
		} else if (msg.what == MSG_LOADED) {
			activity.setupList();
		}
	}
}
