package com.pelnemex.phone.manager.activity;

/** The reload that onResume starts after the videos changed elsewhere. */
class VideoReloadRunnable implements Runnable {
	private final VideoActivity activity;

	VideoReloadRunnable(VideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		new VideoScanThread(activity, activity.handler, VideoActivity.selectedItems).run();
	}
}
