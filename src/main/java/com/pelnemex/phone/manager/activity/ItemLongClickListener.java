/*
 * Toggles the check mark on a long-pressed row in either storage browser and keeps that browser's
 * static selection list in step with the row's flag. Exactly one of the two activity fields is
 * set, by whichever constructor was used, and it decides which toggle runs. ItemClickListener also
 * calls the static toggles for taps on files.
 */
package com.pelnemex.phone.manager.activity;

import android.view.View;
import android.widget.AdapterView;

import com.pelnemex.phone.manager.bean.FileInfoNew;

/** In a storage browser, a long press checks or unchecks a file or folder. */
class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
	private InternalStorageActivity internal;
	private SDStorageActivity sd;

	ItemLongClickListener(InternalStorageActivity activity) {
		internal = activity;
	}

	ItemLongClickListener(SDStorageActivity activity) {
		sd = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (internal != null) {
			toggle(internal, (FileInfoNew) internal.fileList.get(position));
		} else {
			toggle(sd, (FileInfoNew) sd.fileList.get(position));
		}
		// Returning true consumes the press, so no item click follows it.
		return true;
	}

	/**
	 * The flag is flipped first and then decides whether the row is added to or removed from
	 * checkedFiles, so the list follows the flag.
	 */
	static void toggle(InternalStorageActivity act, FileInfoNew info) {
		info.setSelected(!info.isSelected());
		if (info.isSelected()) {
			InternalStorageActivity.checkedFiles.add(info);
		} else {
			InternalStorageActivity.checkedFiles.remove(info);
		}
		act.fileAdapter.refresh();
	}

	static void toggle(SDStorageActivity act, FileInfoNew info) {
		info.setSelected(!info.isSelected());
		if (info.isSelected()) {
			SDStorageActivity.selectedFiles.add(info);
		} else {
			SDStorageActivity.selectedFiles.remove(info);
		}
		// The action toolbar shows only while at least one item is selected, so removing the last
		// one hides it.
		act.toolbarView.setVisibility(SDStorageActivity.selectedFiles.isEmpty() ? View.GONE : View.VISIBLE);
		act.fileAdapter.refreshSelection();
	}
}
