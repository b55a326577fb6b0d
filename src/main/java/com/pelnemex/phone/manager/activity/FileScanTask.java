package com.pelnemex.phone.manager.activity;

/** The scan that onResume or a media-store change starts again. */
class FileScanTask implements Runnable {
	private final ScanSDCardActivity activity;

	FileScanTask(ScanSDCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		new MediaScanTask(activity).run();
	}
}
