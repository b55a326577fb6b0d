package com.pelnemex.phone.manager.activity;

import android.os.Handler;

import com.pelnemex.phone.manager.util.FileInfoHelper;

import java.util.ArrayList;

/** Reads the documents again into the library, drops the old selection, then asks for a redraw. */
class DocumentLoadThread extends Thread {
	private final DocumentActivity activity;
	private final Handler handler;
	private final ArrayList selected;

	DocumentLoadThread(DocumentActivity activity, Handler handler, ArrayList selected) {
		this.activity = activity;
		this.handler = handler;
		this.selected = selected;
	}

	@Override
	public void run() {
		activity.appData.setDocumentList(FileInfoHelper.loadDocuments(activity));
		handler.post(new Runnable() {
			@Override
			public void run() {
				selected.clear();
			}
		});
		handler.sendEmptyMessage(DocumentUpdateHandler.MSG_LOADED);
	}
}
