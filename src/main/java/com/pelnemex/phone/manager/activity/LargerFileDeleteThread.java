/*
 * Deletes the selected large files on its own thread. Then, on the handler's thread, it removes
 * only the files actually deleted from the list, clears the selection and asks the handler to
 * rebuild the view.
 */
package com.pelnemex.phone.manager.activity;

import android.os.Handler;

import com.pelnemex.phone.manager.bean.FileInfoNew;

import java.io.File;
import java.util.ArrayList;

/** Deletes the selected large files, takes them out of the list and asks for a redraw. */
class LargerFileDeleteThread extends Thread {
	private final LargerFileActivity activity;
	private final Handler handler;
	private final ArrayList selected;

	LargerFileDeleteThread(LargerFileActivity activity, Handler handler, ArrayList selected) {
		this.activity = activity;
		this.handler = handler;
		this.selected = selected;
	}

	@Override
	public void run() {
		final ArrayList deleted = new ArrayList();
		// Iterates over a copy, so the shared selection can change meanwhile without breaking the
		// loop.
		for (Object o : new ArrayList(selected)) {
			if (new File(((FileInfoNew) o).path).delete()) {
				// Only successful deletes are collected: with 3 selected and one failing, 2 leave
				// the list and the failed one stays in it.
				deleted.add(o);
			}
		}
		// The list and the selection are changed on the handler's thread, where the adapter reads
		// them.
		handler.post(new Runnable() {
			@Override
			public void run() {
				activity.fileList.removeAll(deleted);
				selected.clear();
				handler.sendEmptyMessage(LargerFileHandler.MSG_LOADED);
			}
		});
	}
}
