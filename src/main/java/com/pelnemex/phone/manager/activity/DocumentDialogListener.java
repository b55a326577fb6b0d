/*
 * Sorts DocumentActivity's allItems in place with FileComparator for a sort choice, then refreshes
 * the adapter.
 */
package com.pelnemex.phone.manager.activity;

import com.pelnemex.phone.manager.ui.SortDialog;
import com.pelnemex.phone.manager.util.FileComparator;

import java.util.Collections;

/** Sorts the document list in the order chosen in the sort menu. */
class DocumentDialogListener implements SortDialog.OnSortListener {
	private final DocumentActivity activity;

	DocumentDialogListener(DocumentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSort(int sortType) {
		// Runs only for a real file order and only once the adapter exists, that is after the list
		// was first shown.
		if (sortType <= FileComparator.BY_TYPE && activity.adapter != null) {
			Collections.sort(activity.allItems, new FileComparator(sortType));
			activity.adapter.refresh();
		}
	}
}
