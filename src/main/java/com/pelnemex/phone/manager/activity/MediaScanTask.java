package com.pelnemex.phone.manager.activity;

import android.database.Cursor;
import android.provider.MediaStore;

import com.pelnemex.phone.manager.bean.FileInfoNew;
import com.pelnemex.phone.manager.util.ShareUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the files the media store knows on the SD card (the first storage root when there is
 * no card) into scannedFiles, then asks the screen's handler to show them.
 */
class MediaScanTask implements Runnable {
	private final ScanSDCardActivity activity;

	MediaScanTask(ScanSDCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		List<String> roots = ShareUtils.getStorageList();
		String sd = ShareUtils.storagePaths.get("SECONDARY_STORAGE");
		String root = sd != null ? roots.get(roots.size() - 1) : roots.get(0);
		ArrayList files = new ArrayList();
		Cursor c = activity.getContentResolver().query(MediaStore.Files.getContentUri("external"),
				new String[] { MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE },
				MediaStore.Files.FileColumns.DATA + " like ?", new String[] { root + "/%" }, null);
		if (c != null) {
			while (c.moveToNext()) {
				File file = new File(c.getString(0));
				if (file.isDirectory()) {
					continue;
				}
				FileInfoNew info = new FileInfoNew();
				info.filePath = file.getPath();
				info.fileName = file.getName();
				info.fileSize = c.getLong(1);
				files.add(info);
			}
			c.close();
		}
		activity.scannedFiles = files;
		activity.handler.sendEmptyMessage(ScanHandler.MSG_LOADED);
	}
}
