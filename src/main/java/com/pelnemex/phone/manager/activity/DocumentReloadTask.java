package com.pelnemex.phone.manager.activity;

/** The reload that onResume starts after the library changed elsewhere. */
class DocumentReloadTask implements Runnable {
	private final DocumentActivity activity;

	DocumentReloadTask(DocumentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		new DocumentLoadThread(activity, activity.scanHandler, DocumentActivity.selectedItems).run();
	}
}
