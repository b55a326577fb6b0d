package com.pelnemex.phone.manager.activity;

import android.os.Handler;

import com.pelnemex.phone.manager.util.FileInfoHelper;

import java.util.ArrayList;

/** Reads the videos again into the library, drops the old selection, then asks for a redraw. */
class VideoScanThread extends Thread {
	private final VideoActivity activity;
	private final Handler handler;
	private final ArrayList selected;

	VideoScanThread(VideoActivity activity, Handler handler, ArrayList selected) {
		this.activity = activity;
		this.handler = handler;
		this.selected = selected;
	}

	@Override
	public void run() {
		activity.mediaManager.setVideoList(FileInfoHelper.loadVideos(activity));
		handler.post(new Runnable() {
			@Override
			public void run() {
				selected.clear();
			}
		});
		handler.sendEmptyMessage(VideoHandler.MSG_LOADED);
	}
}
