/*
 * Reorders activity.videoList in place by the chosen order and redraws through the adapter.
 */
package com.pelnemex.phone.manager.activity;

import com.pelnemex.phone.manager.bean.MediaItem;
import com.pelnemex.phone.manager.ui.SortDialog;
import com.pelnemex.phone.manager.util.FileComparator;
import com.pelnemex.phone.manager.util.MediaComparator;

import java.util.Collections;
import java.util.Comparator;

/** Sorts the videos: by name, date (newest first) or size (largest first). */
class SortListener implements SortDialog.OnSortListener {
	private final VideoActivity activity;

	SortListener(VideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSort(final int sortType) {
		// Values above BY_TYPE are ignored, as is a sort asked for before the adapter exists.
		if (sortType > FileComparator.BY_TYPE || activity.adapter == null) {
			return;
		}
		if (sortType == FileComparator.BY_DATE) {
			Collections.sort(activity.videoList, new MediaComparator());
		} else {
			Collections.sort(activity.videoList, new Comparator<MediaItem>() {
				@Override
				public int compare(MediaItem a, MediaItem b) {
					// BY_SIZE puts the largest first; BY_TYPE and the name order both compare
					// names ignoring case, and String.valueOf turns a null name into the text
					// "null" instead of throwing.
					return sortType == FileComparator.BY_SIZE ? Long.compare(b.size, a.size)
							: String.valueOf(a.name).compareToIgnoreCase(String.valueOf(b.name));
				}
			});
		}
		activity.adapter.refresh();
	}
}
