package com.pelnemex.phone.manager.activity;

/** The reload that onResume starts after the photos changed elsewhere. */
class AlbumRefreshThread implements Runnable {
	private final PicMainActivity activity;

	AlbumRefreshThread(PicMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		new AlbumLoadThread(activity, activity.handler, PicMainActivity.selectedAlbums).run();
	}
}
