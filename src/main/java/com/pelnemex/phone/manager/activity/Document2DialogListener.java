/*
 * Applies a sort choice to every document group in the shared app data, sorting each group's file
 * list in place and then notifying the adapter.
 */
package com.pelnemex.phone.manager.activity;

import com.pelnemex.phone.manager.bean.FileGroup;
import com.pelnemex.phone.manager.ui.SortDialog;
import com.pelnemex.phone.manager.util.FileComparator;

import java.util.Collections;
import java.util.List;

/** Sorts the files of each document group in the order chosen in the sort menu. */
class Document2DialogListener implements SortDialog.OnSortListener {
	private final Document2Activity activity;

	Document2DialogListener(Document2Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onSort(int sortType) {
		// Values above BY_TYPE are not file orders, and a null adapter means the groups are not
		// shown yet.
		if (sortType > FileComparator.BY_TYPE || activity.adapter == null) {
			return;
		}
		for (FileGroup group : (List<FileGroup>) activity.appData.getDocumentGroups()) {
			// Files are reordered inside each group, while the groups keep their own order.
			Collections.sort(group.files, new FileComparator(sortType));
		}
		activity.adapter.notifyDataSetChanged();
	}
}
