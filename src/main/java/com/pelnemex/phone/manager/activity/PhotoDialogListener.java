/*
 * Reorders activity.photos, a list of keys into photoMap, then has the photo adapter redraw.
 */
package com.pelnemex.phone.manager.activity;

import com.pelnemex.phone.manager.bean.PhotoItem;
import com.pelnemex.phone.manager.ui.SortDialog;
import com.pelnemex.phone.manager.util.FileComparator;
import com.pelnemex.phone.manager.util.ItemComparator;

import java.util.Collections;
import java.util.Comparator;

/** Sorts the photos: by date taken (newest first) or else by file name. */
class PhotoDialogListener implements SortDialog.OnSortListener {
	private final PhotoActivity activity;

	PhotoDialogListener(PhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSort(int sortType) {
		// Values above BY_TYPE are not sort orders and are ignored.
		if (sortType > FileComparator.BY_TYPE) {
			return;
		}
		if (sortType == FileComparator.BY_DATE) {
			Collections.sort(activity.photos, new Comparator<Object>() {
				@Override
				public int compare(Object a, Object b) {
					// Each key is looked up in photoMap for its dateTaken; comparing b to a puts
					// the newest first, so 200 sorts before 100.
					return Long.compare(((PhotoItem) activity.photoMap.get(b)).dateTaken,
							((PhotoItem) activity.photoMap.get(a)).dateTaken);
				}
			});
		} else {
			// Every other accepted type falls back to ItemComparator.
			Collections.sort(activity.photos, new ItemComparator());
		}
		activity.photoAdapter.refresh();
	}
}
