package com.pelnemex.phone.manager.activity;

/** The search that onResume starts again after files changed elsewhere. */
class LargerFileScanRunnable implements Runnable {
	private final LargerFileActivity activity;

	LargerFileScanRunnable(LargerFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		new LargerFileLoadThread(activity, new LargerFileLoadCallback(activity)).run();
	}
}
