package com.pelnemex.phone.manager.activity;

/** The reload that onResume starts after the library changed elsewhere. */
class MusicReloadRunnable implements Runnable {
	private final MusicActivity activity;

	MusicReloadRunnable(MusicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		new MusicScanThread(activity, activity.uiHandler, MusicActivity.selectedSongs).run();
	}
}
