package com.pelnemex.phone.manager.activity;

import android.os.Handler;

import com.pelnemex.phone.manager.util.FileInfoHelper;

import java.util.ArrayList;

/** Reads the albums again into the library, drops the old selection, then asks for a redraw. */
class AlbumLoadThread extends Thread {
	private final PicMainActivity activity;
	private final Handler handler;
	private final ArrayList selected;

	AlbumLoadThread(PicMainActivity activity, Handler handler, ArrayList selected) {
		this.activity = activity;
		this.handler = handler;
		this.selected = selected;
	}

	@Override
	public void run() {
		activity.mediaManager.setAlbums(FileInfoHelper.loadImageFiles(activity));
		handler.post(new Runnable() {
			@Override
			public void run() {
				selected.clear();
			}
		});
		handler.sendEmptyMessage(AlbumHandler.MSG_LOADED);
	}
}
