package com.pelnemex.phone.manager.activity;

/** The reload that onResume starts after the videos changed elsewhere. */
class LoadRunnable implements Runnable {
	private final VideoActivity activity;

	LoadRunnable(VideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		new ScanTask(activity, activity.handler, VideoActivity.selectedItems).run();
	}
}
