package com.pelnemex.phone.manager.activity;

import android.os.Handler;
import android.os.Message;

import com.pelnemex.phone.manager.adapter.InternalFileListAdapter;
import com.pelnemex.phone.manager.ui.HomeDialog;

/**
 * The internal-storage browser's handler: a storage root chosen in the home dialog opens it; a
 * finished paste closes the progress dialog and ends the cut/copy.
 */
class InternalStorageHandler extends Handler {
	static final int MSG_PASTED = 3;
	private final InternalStorageActivity activity;

	InternalStorageHandler(InternalStorageActivity activity) {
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

	/** Shows the folder path and lists it; the list and its listeners are set up here if the screen has none yet. */
	static void open(InternalStorageActivity act, String path) {
		act.currentPath = path;
		InternalStorageActivity.showStorageNameStatic(act, path);
		if (act.fileAdapter == null) {
			act.fileAdapter = new InternalFileListAdapter(act, act.fileList);
			act.listView.setAdapter(act.fileAdapter);
			act.listView.setOnItemClickListener(new ItemClickListener(act));
			act.listView.setOnItemLongClickListener(new ItemLongClickListener(act));
		}
		act.refreshList();
	}
}
