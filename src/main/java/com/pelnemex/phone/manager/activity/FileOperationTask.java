/*
 * Pastes into the folder that SDStorageActivity shows: each path in copyList is copied there and
 * each in moveList is moved. Then the shared scan state is marked changed and the handler gets
 * MSG_PASTED.
 */
package com.pelnemex.phone.manager.activity;

import com.pelnemex.phone.manager.util.FileOperationUtils;
import com.pelnemex.phone.manager.util.ScanState;

/** Pastes into the SD browser's folder: copyList is copied, moveList is moved. */
class FileOperationTask implements Runnable {
	private final SDStorageActivity activity;

	FileOperationTask(SDStorageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The target folder is read once, so every item in both loops lands in the same folder.
		String dir = activity.currentPath;
		if (activity.isCopyMode) {
			for (Object path : activity.copyList) {
				FileOperationUtils.copyInto((String) path, dir);
			}
		}
		if (activity.isMoveMode) {
			for (Object path : activity.moveList) {
				FileOperationUtils.moveInto((String) path, dir);
			}
		}
		// The change is marked after both loops whatever they did, so screens that reload on
		// change pick up the new files.
		ScanState.changed();
		activity.handler.sendEmptyMessage(StorageHandler.MSG_PASTED);
	}
}
