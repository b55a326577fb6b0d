package com.pelnemex.phone.manager.activity;

import com.pelnemex.phone.manager.util.FileOperationUtils;
import com.pelnemex.phone.manager.util.ScanState;

/**
 * Pastes into the shown folder: the files in copyList are copied (the copy button and the
 * "copypath" extra fill it) and those in cutList are moved (the move button and "cutpath").
 */
class PasteTask implements Runnable {
	private final InternalStorageActivity activity;

	PasteTask(InternalStorageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		String dir = activity.currentPath;
		if (activity.copyFlag) {
			for (Object path : activity.copyList) {
				FileOperationUtils.copyInto((String) path, dir);
			}
		}
		if (activity.cutFlag) {
			for (Object path : activity.cutList) {
				FileOperationUtils.moveInto((String) path, dir);
			}
		}
		ScanState.changed();
		activity.handler.sendEmptyMessage(InternalStorageHandler.MSG_PASTED);
	}
}
