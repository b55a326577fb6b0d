/*
 * Reorders activity.songs in place with a comparator chosen from the sort type, then has the song
 * adapter redraw.
 */
package com.pelnemex.phone.manager.activity;

import com.pelnemex.phone.manager.bean.MusicInfo;
import com.pelnemex.phone.manager.ui.SortDialog;
import com.pelnemex.phone.manager.util.FileComparator;

import java.util.Collections;
import java.util.Comparator;

/** Sorts the song list in the order chosen in the menu (name, date, size, type). */
class MusicSortListener implements SortDialog.OnSortListener {
	private final MusicActivity activity;

	MusicSortListener(MusicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSort(final int sortType) {
		// Either nothing is loaded yet, or the value lies above BY_TYPE and is not a sort order,
		// so the list is left as it is.
		if (activity.songs == null || sortType > FileComparator.BY_TYPE) {
			return;
		}
		Collections.sort(activity.songs, new Comparator<MusicInfo>() {
			@Override
			public int compare(MusicInfo a, MusicInfo b) {
				switch (sortType) {
				case FileComparator.BY_DATE:
					// Higher ids come first here; BY_TYPE orders by artist and any other value by
					// title, both ignoring case.
					return Long.compare(b.id, a.id);
				case FileComparator.BY_SIZE:
					return Long.compare(b.size, a.size);
				case FileComparator.BY_TYPE:
					return String.valueOf(a.artist).compareToIgnoreCase(String.valueOf(b.artist));
				default:
					return String.valueOf(a.title).compareToIgnoreCase(String.valueOf(b.title));
				}
			}
		});
		activity.songAdapter.refreshSelection();
	}
}
