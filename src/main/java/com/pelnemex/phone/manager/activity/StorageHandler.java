package com.pelnemex.phone.manager.activity;

import android.os.Handler;
import android.os.Message;

import com.pelnemex.phone.manager.ui.HomeDialog;

/**
 * The SD browser's handler: a storage root chosen in the home dialog opens it; a finished paste
 * closes the progress dialog and ends the copy/move.
 */
class StorageHandler extends Handler {
	static final int MSG_PASTED = 3;
	private final SDStorageActivity activity;

	StorageHandler(SDStorageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == HomeDialog.MSG_HOME) {
			open(activity, (String) msg.obj);
		} else if (msg.what == MSG_PASTED) {
			activity.progressDialog.dismiss();
			activity.cancelSelection();
		}
	}

	static void open(SDStorageActivity act, String path) {
		act.currentPath = path;
		act.updatePathLabel(path);
		act.refreshList();
	}
}
