/*
 * On its own thread it finds the loaded album whose folder matches the shown one and sorts its
 * keys, then on the handler's thread clears the selection, installs that album and sends
 * MSG_LOADED.
 */
package com.pelnemex.phone.manager.activity;

import android.os.Handler;

import com.pelnemex.phone.manager.bean.AlbumGroup;
import com.pelnemex.phone.manager.util.ItemComparator;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Takes the shown album (same folder) from the albums just read, makes it the shown one, drops
 * the selection, then asks for a redraw.
 */
class PhotoLoadThread extends Thread {
	private final PhotoActivity activity;
	private final Handler handler;
	private final ArrayList selected;

	PhotoLoadThread(PhotoActivity activity, Handler handler, ArrayList selected) {
		this.activity = activity;
		this.handler = handler;
		this.selected = selected;
	}

	@Override
	public void run() {
		final AlbumGroup shown = PicMainActivity.shownAlbum;
		// Starts as an empty album carrying the shown folder and name, and is kept when no loaded
		// album matches.
		AlbumGroup found = new AlbumGroup();
		found.folder = shown.folder;
		found.name = shown.name;
		for (Object o : activity.loadedPhotos) {
			AlbumGroup album = (AlbumGroup) o;
			// There is no break, so when several albums share the folder the last one in the list
			// wins.
			if (album.folder != null && album.folder.equals(shown.folder)) {
				found = album;
			}
		}
		final AlbumGroup album = found;
		Collections.sort(album.getKeys(), new ItemComparator());
		handler.post(new Runnable() {
			@Override
			public void run() {
				selected.clear();
				PicMainActivity.shownAlbum = album;
				activity.photos = album.getKeys();
				activity.photoMap = album.getPhotoMap();
				// Sent from inside the posted runnable so the redraw comes only after photos and
				// photoMap are replaced.
				handler.sendEmptyMessage(PhotoHandler.MSG_LOADED);
			}
		});
	}
}
