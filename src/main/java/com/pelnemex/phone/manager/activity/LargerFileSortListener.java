/*
 * Sorts the large-file list in place with FileComparator for a sort choice and redraws it.
 */
package com.pelnemex.phone.manager.activity;

import com.pelnemex.phone.manager.ui.SortDialog;
import com.pelnemex.phone.manager.util.FileComparator;

import java.util.Collections;

/** Sorts the large files in the order chosen in the sort menu. */
class LargerFileSortListener implements SortDialog.OnSortListener {
	private final LargerFileActivity activity;

	LargerFileSortListener(LargerFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSort(int sortType) {
		// Values above BY_TYPE are not file orders, and a null adapter means LargerFileHandler has
		// not shown the list yet.
		if (sortType > FileComparator.BY_TYPE || activity.fileAdapter == null) {
			return;
		}
		Collections.sort(activity.fileList, new FileComparator(sortType));
		activity.fileAdapter.notifyDataSetChanged();
	}
}
