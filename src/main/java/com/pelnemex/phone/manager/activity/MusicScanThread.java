package com.pelnemex.phone.manager.activity;

import android.os.Handler;

import com.pelnemex.phone.manager.util.FileInfoHelper;

import java.util.ArrayList;

/** Reads the songs again into the library, drops the old selection, then asks for a redraw. */
class MusicScanThread extends Thread {
	private final MusicActivity activity;
	private final Handler handler;
	private final ArrayList selected;

	MusicScanThread(MusicActivity activity, Handler handler, ArrayList selected) {
		this.activity = activity;
		this.handler = handler;
		this.selected = selected;
	}

	@Override
	public void run() {
		activity.songLibrary.setMusicList(FileInfoHelper.loadMusic(activity));
		handler.post(new Runnable() {
			@Override
			public void run() {
				selected.clear();
			}
		});
		handler.sendEmptyMessage(MusicHandler.MSG_LOADED);
	}
}
