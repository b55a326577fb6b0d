package com.pelnemex.phone.manager.activity;

import android.view.View;
import android.widget.AdapterView;

import com.pelnemex.phone.manager.bean.FileInfoNew;

/** In a storage browser, tapping a folder opens it and tapping a file checks or unchecks it. */
class ItemClickListener implements AdapterView.OnItemClickListener {
	private InternalStorageActivity internal;
	private SDStorageActivity sd;

	ItemClickListener(InternalStorageActivity activity) {
		internal = activity;
	}

	ItemClickListener(SDStorageActivity activity) {
		sd = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (internal != null) {
			FileInfoNew info = (FileInfoNew) internal.fileList.get(position);
			if (info.isDirectory) {
				if (!internal.cutFlag && !internal.copyFlag) {
					InternalStorageActivity.checkedFiles.clear();
				}
				InternalStorageHandler.open(internal, info.path);
			} else {
				ItemLongClickListener.toggle(internal, info);
			}
		} else {
			FileInfoNew info = (FileInfoNew) sd.fileList.get(position);
			// The SD browser keeps the folder flag in selected.
			if (info.selected) {
				StorageHandler.open(sd, info.filePath);
			} else {
				ItemLongClickListener.toggle(sd, info);
			}
		}
	}
}
