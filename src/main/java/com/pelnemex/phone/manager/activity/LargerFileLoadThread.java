package com.pelnemex.phone.manager.activity;

import com.pelnemex.assistant.util.StorageUtil;
import com.pelnemex.phone.manager.callback.OnLoadListener;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Finds the large files: those the media store knows, else by walking the storage root; hands
 * the list to the listener.
 */
class LargerFileLoadThread extends Thread {
	private final LargerFileActivity activity;
	private final OnLoadListener listener;

	LargerFileLoadThread(LargerFileActivity activity, OnLoadListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public void run() {
		ArrayList list;
		try {
			activity.loadFromJson();
			list = activity.fileList;
		} catch (JSONException e) {
			list = new ArrayList();
		}
		if (list.isEmpty()) {
			list = LargerFileActivity.scanLargeFilesStatic(activity, StorageUtil.storageRoot);
		}
		listener.onLoaded(list);
	}
}
