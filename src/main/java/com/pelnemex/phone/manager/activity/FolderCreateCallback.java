package com.pelnemex.phone.manager.activity;

import com.pelnemex.phone.manager.ui.SortDialog;
import com.pelnemex.phone.manager.util.FileComparator;

/** The SD browser's menu: a sort order relists the folder; "new folder" makes one in it. */
class FolderCreateCallback implements SortDialog.OnSortListener {
	private final SDStorageActivity activity;

	FolderCreateCallback(SDStorageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSort(int sortType) {
		if (sortType <= FileComparator.BY_TYPE) {
			activity.sortType = sortType;
			activity.refreshList();
		} else {
			NewFolderPrompt.show(activity, activity.currentPath, new Runnable() {
				@Override
				public void run() {
					activity.refreshList();
				}
			});
		}
	}
}
