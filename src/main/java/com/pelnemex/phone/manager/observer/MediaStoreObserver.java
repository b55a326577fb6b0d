package com.pelnemex.phone.manager.observer;

import android.database.ContentObserver;
import android.os.Handler;

/** Tells a screen's handler (message 1) that a media-store table it shows has changed. */
public class MediaStoreObserver extends ContentObserver {
	public static final int MSG_CHANGED = 1;
	private final Handler handler;

	public MediaStoreObserver(Handler handler) {
		super(handler);
		this.handler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		handler.sendEmptyMessage(MSG_CHANGED);
	}
}
