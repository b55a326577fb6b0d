package com.pelnemex.phone.manager.activity;

import com.pelnemex.phone.manager.util.FileOperationUtils;
import com.pelnemex.phone.manager.util.ScanState;

/**
 * Pastes into the shown folder: the files in cutList are copied (the copy button and the
 * "copypath" extra fill it) and those in copyList are moved (the move button and "cutpath").
 */
class DeleteTaskRunnable implements Runnable {
	private final InternalStorageActivity activity;

	DeleteTaskRunnable(InternalStorageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		String dir = activity.currentPath;
		if (activity.cutFlag) {
			for (Object path : activity.cutList) {
				FileOperationUtils.copyInto((String) path, dir);
			}
		}
		if (activity.copyFlag) {
			for (Object path : activity.copyList) {
				FileOperationUtils.moveInto((String) path, dir);
			}
		}
		ScanState.changed();
		activity.handler.sendEmptyMessage(InternalStorageHandler.MSG_PASTED);
	}
}
