/*
 * Sorts ScanSDCardActivity's fileList in place with its own comparator for a sort choice, then
 * refreshes the adapter's selection view.
 */
package com.pelnemex.phone.manager.activity;

import com.pelnemex.phone.manager.bean.FileInfoNew;
import com.pelnemex.phone.manager.ui.SortDialog;
import com.pelnemex.phone.manager.util.FileComparator;

import java.util.Collections;
import java.util.Comparator;

/** Sorts the scanned files: by name, size (largest first) or type. */
class MenuItemCallback implements SortDialog.OnSortListener {
	private final ScanSDCardActivity activity;

	MenuItemCallback(ScanSDCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSort(final int sortType) {
		if (sortType > FileComparator.BY_TYPE || activity.fileAdapter == null) {
			return;
		}
		Collections.sort(activity.fileList, new Comparator<FileInfoNew>() {
			@Override
			public int compare(FileInfoNew a, FileInfoNew b) {
				if (sortType == FileComparator.BY_SIZE) {
					// The arguments are swapped so the largest file comes first.
					return Long.compare(b.fileSize, a.fileSize);
				}
				// The type key is the extension followed by the full name, so a.jpg gives jpga.jpg
				// and b.txt gives txtb.txt, which puts jpg first and breaks ties by name; with no
				// dot, lastIndexOf returns -1, substring(0) keeps the whole name and the key is
				// the name twice.
				String x = sortType == FileComparator.BY_TYPE ? a.fileName.substring(a.fileName.lastIndexOf('.') + 1) + a.fileName : a.fileName;
				String y = sortType == FileComparator.BY_TYPE ? b.fileName.substring(b.fileName.lastIndexOf('.') + 1) + b.fileName : b.fileName;
				// Case is ignored, so README and readme compare equal.
				return x.compareToIgnoreCase(y);
			}
		});
		activity.fileAdapter.refreshSelection();
	}
}
