/*
 * Reorders the album list it shares with PicMainActivity in place and redraws the adapter when a
 * sort choice arrives.
 */
package com.pelnemex.phone.manager.activity;

import com.pelnemex.phone.manager.bean.AlbumGroup;
import com.pelnemex.phone.manager.ui.SortDialog;
import com.pelnemex.phone.manager.util.FileComparator;

import java.util.Collections;
import java.util.Comparator;

/** Sorts the albums: by name, or (any other order) by their number of photos. */
class AlbumDialogListener implements SortDialog.OnSortListener {
	private final PicMainActivity activity;

	AlbumDialogListener(PicMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSort(final int sortType) {
		// Choices above BY_TYPE are not sort orders, and a null list means the albums have not
		// loaded yet.
		if (activity.albumList == null || sortType > FileComparator.BY_TYPE) {
			return;
		}
		Collections.sort(activity.albumList, new Comparator<AlbumGroup>() {
			@Override
			public int compare(AlbumGroup a, AlbumGroup b) {
				// String.valueOf turns a null name into "null" so it still compares; the count
				// branch is descending, so 3 photos against 5 gives 2 and puts the larger album
				// first.
				return sortType == FileComparator.BY_NAME ? String.valueOf(a.name).compareToIgnoreCase(String.valueOf(b.name))
						: b.paths.size() - a.paths.size();
			}
		});
		activity.adapter.refresh();
	}
}
