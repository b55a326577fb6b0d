package com.pelnemex.phone.manager.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.pelnemex.phone.manager.R;
import com.pelnemex.phone.manager.adapter.PhotoGridAdapter;

/**
 * The photo grid's handler: new albums were read (1) so the shown album is looked up again; the
 * album is in place (2) so the grid is redrawn.
 */
class PhotoHandler extends Handler {
	static final int MSG_LOADED = 2;
	private final PhotoActivity activity;

	PhotoHandler(PhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			activity.loadPhotos();
		} else if (msg.what == MSG_LOADED) {
			activity.findViewById(R.id.scanning_status).setVisibility(View.GONE);
			activity.photoAdapter = new PhotoGridAdapter(activity, activity.photos, PicMainActivity.shownAlbum);
			activity.photoGrid.setAdapter(activity.photoAdapter);
			activity.countText.setText(PhotoActivity.selectedPhotos.size() + "/" + activity.photos.size());
		}
	}
}
