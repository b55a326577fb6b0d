/*
 * Closes the storage-root popup and opens the picked root in the internal-storage browser.
 */
package com.pelnemex.phone.manager.activity;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

/** Picking a storage root in the path popup opens it. */
class PathItemClickListener implements AdapterView.OnItemClickListener {
	private final InternalStorageActivity activity;
	private final List paths;

	PathItemClickListener(InternalStorageActivity activity, List paths) {
		this.activity = activity;
		this.paths = paths;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.pathPopup.dismiss();
		// The position indexes paths, so this list must match the order the popup shows.
		InternalStorageHandler.open(activity, (String) paths.get(position));
	}
}
