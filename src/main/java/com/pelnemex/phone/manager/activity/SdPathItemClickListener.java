/*
 * Maps a tapped popup row to its path by position, closes the popup, then opens that root through
 * StorageHandler.open, which sets currentPath and the path label and relists the folder.
 */
package com.pelnemex.phone.manager.activity;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

/** Picking a storage root in the SD browser's popup opens it. */
class SdPathItemClickListener implements AdapterView.OnItemClickListener {
	private final SDStorageActivity activity;
	/**
	 * Must follow the popup's row order, since a row position indexes it directly; each element is
	 * cast to String.
	 */
	private final List paths;

	SdPathItemClickListener(SDStorageActivity activity, List paths) {
		this.activity = activity;
		this.paths = paths;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.pathPopup.dismiss();
		StorageHandler.open(activity, (String) paths.get(position));
	}
}
