package com.pelnemex.phone.manager.activity;

import com.pelnemex.phone.manager.callback.OnLoadListener;

import java.util.ArrayList;

/** Puts the found large files in the screen's list and asks its handler to show them. */
class LargerFileLoadCallback implements OnLoadListener {
	private final LargerFileActivity activity;

	LargerFileLoadCallback(LargerFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(final ArrayList list) {
		activity.handler.post(new Runnable() {
			@Override
			public void run() {
				activity.fileList = list;
				activity.handler.sendEmptyMessage(LargerFileHandler.MSG_LOADED);
			}
		});
	}
}
