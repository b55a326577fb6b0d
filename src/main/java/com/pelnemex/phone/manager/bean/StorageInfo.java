package com.pelnemex.phone.manager.bean;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import com.pelnemex.phone.manager.util.FileInfoHelper;
import com.pelnemex.phone.manager.util.ShareUtils;
import com.pelnemex.phonemanager.GlobalApplication;

/**
 * The storage manager's figures: sizes of the storage volumes (StatFs) and of each kind of file
 * (sums of the media store's sizes), in bytes.
 */
public class StorageInfo {
	private static final String[] ARCHIVES = { "zip", "rar", "7z", "tar", "gz" };

	private final ContentResolver resolver = GlobalApplication.getAppContext().getContentResolver();

	private static String secondaryRoot() {
		String path = ShareUtils.storagePaths.get("SECONDARY_STORAGE");
		if (path == null) {
			return null;
		}
		return path.contains(":") ? path.substring(0, path.indexOf(":")) : path;
	}

	private static long total(String path) {
		try {
			return new StatFs(path).getTotalBytes();
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}

	private static long used(String path) {
		try {
			StatFs fs = new StatFs(path);
			return fs.getTotalBytes() - fs.getAvailableBytes();
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}

	/** Total size of the SD card; 0 without one. */
	public long getSdCardStorageSize() {
		String sd = secondaryRoot();
		return sd == null ? 0 : total(sd);
	}

	/** Total size of the phone's own storage. */
	public long getInternalStorageSize() {
		return total(Environment.getExternalStorageDirectory().getPath());
	}

	/** Space used on the SD card; 0 without one. */
	public long getExternalLinuxFileSize() {
		String sd = secondaryRoot();
		return sd == null ? 0 : used(sd);
	}

	public long getTotalStorageSize() {
		return getInternalStorageSize() + getSdCardStorageSize();
	}

	/** The sizes of all files the categories below count. */
	public long getTotalFileSize() {
		return getAudioSize() + getImageSize() + getVideoSize() + getDocumentsSize() + getCompactSize()
				+ getAndroidSize();
	}

	public long getAudioSize() {
		return sum(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null);
	}

	public long getImageSize() {
		return sum(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null);
	}

	public long getVideoSize() {
		return sum(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null);
	}

	public long getDocumentsSize() {
		return sumByExtension(FileInfoHelper.DOCUMENT_EXTENSIONS);
	}

	/** Archives (zip, rar, 7z, tar, gz). */
	public long getCompactSize() {
		return sumByExtension(ARCHIVES);
	}

	/** Android packages (.apk). */
	public long getAndroidSize() {
		return sumByExtension(new String[] { "apk" });
	}

	private long sumByExtension(String[] extensions) {
		StringBuilder where = new StringBuilder();
		String[] args = new String[extensions.length];
		for (int i = 0; i < extensions.length; i++) {
			where.append(i == 0 ? "" : " or ").append(MediaStore.Files.FileColumns.DATA).append(" like ?");
			args[i] = "%." + extensions[i];
		}
		return sum(MediaStore.Files.getContentUri("external"), where.toString(), args);
	}

	private long sum(Uri uri, String where, String[] args) {
		long size = 0;
		Cursor c = resolver.query(uri, new String[] { MediaStore.MediaColumns.SIZE }, where, args, null);
		if (c != null) {
			while (c.moveToNext()) {
				size += c.getLong(0);
			}
			c.close();
		}
		return size;
	}
}
