/*
 * A sort type up to BY_TYPE is stored and the current folder reopened so it lists in that order;
 * any higher value opens the new-folder prompt instead.
 */
package com.pelnemex.phone.manager.activity;

import com.pelnemex.phone.manager.ui.SortDialog;
import com.pelnemex.phone.manager.util.FileComparator;

/** The internal-storage menu: a sort order relists the folder; "new folder" makes one in it. */
class SortSelectListener implements SortDialog.OnSortListener {
	private final InternalStorageActivity activity;

	SortSelectListener(InternalStorageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSort(int sortType) {
		if (sortType <= FileComparator.BY_TYPE) {
			activity.sortType = sortType;
			InternalStorageHandler.open(activity, activity.currentPath);
		} else {
			NewFolderPrompt.show(activity, activity.currentPath, new Runnable() {
				@Override
				public void run() {
					// Reopening the same path relists it so the new folder shows up.
					InternalStorageHandler.open(activity, activity.currentPath);
				}
			});
		}
	}
}
