package com.pelnemex.phone.manager.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelnemex.phone.manager.activity.InternalStorageActivity;

import java.io.File;
import java.util.ArrayList;

/** The file actions of the older media screens' bottom bars. */
public class FileOperationUtils {

	/** Hands the files to an app that sends them (ACTION_SEND). */
	public static void send(ArrayList paths, Activity activity) {
		ShareUtils.shareFiles(activity, paths, "*/*");
	}

	/** Opens the internal-storage browser with the files pending to be pasted as copies. */
	public static void copyFiles(ArrayList paths, Activity activity) {
		Intent intent = new Intent(activity, InternalStorageActivity.class);
		intent.putStringArrayListExtra("copypath", paths);
		activity.startActivity(intent);
	}

	/** Opens the internal-storage browser with the files pending to be moved there. */
	public static void moveFiles(ArrayList paths, Activity activity) {
		Intent intent = new Intent(activity, InternalStorageActivity.class);
		intent.putStringArrayListExtra("cutpath", paths);
		activity.startActivity(intent);
	}

	/** Deletes the files and their media-store rows on a background thread. */
	public static void deleteFiles(final ArrayList paths, Activity activity) {
		final Context context = activity.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (Object o : paths) {
					String path = (String) o;
					deleteRecursive(new File(path));
					context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
							MediaStore.Files.FileColumns.DATA + "=?", new String[] { path });
				}
				ScanState.changed();
			}
		}).start();
	}

	/** Copies a file or folder into the folder dir; false when it could not be copied. */
	public static boolean copyInto(String path, String dir) {
		return copy(new File(path), new File(dir, new File(path).getName()));
	}

	/** Moves a file or folder into the folder dir (a copy and delete across volumes). */
	public static boolean moveInto(String path, String dir) {
		File source = new File(path);
		File target = new File(dir, source.getName());
		if (source.renameTo(target)) {
			return true;
		}
		if (copy(source, target)) {
			deleteRecursive(source);
			return true;
		}
		return false;
	}

	private static boolean copy(File source, File target) {
		if (source.isDirectory()) {
			if (target.getPath().startsWith(source.getPath() + File.separator) || (!target.isDirectory() && !target.mkdirs())) {
				return false;
			}
			File[] children = source.listFiles();
			boolean ok = true;
			if (children != null) {
				for (File child : children) {
					ok &= copy(child, new File(target, child.getName()));
				}
			}
			return ok;
		}
		try (java.io.InputStream in = new java.io.FileInputStream(source);
				java.io.OutputStream out = new java.io.FileOutputStream(target)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (java.io.IOException e) {
			return false;
		}
	}

	static void deleteRecursive(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursive(child);
			}
		}
		file.delete();
	}

	/** Makes the first of the songs the phone's ringtone. */
	public static void setRingtone(ArrayList paths, Activity activity) {
		if (paths == null || paths.isEmpty()) {
			return;
		}
		String path = (String) paths.get(0);
		Uri uri = null;
		Cursor c = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media._ID }, MediaStore.Audio.Media.DATA + "=?",
				new String[] { path }, null);
		if (c != null) {
			if (c.moveToFirst()) {
				uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getString(0));
			}
			c.close();
		}
		if (uri == null) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, path);
			values.put(MediaStore.MediaColumns.TITLE, new File(path).getName());
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			uri = activity.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		}
		RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, uri);
	}
}
