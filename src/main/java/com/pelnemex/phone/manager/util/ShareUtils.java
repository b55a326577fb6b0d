/*
 * Static helpers over Android services. Storage roots come from environment variables read once,
 * when the class loads. Sizes come from StatFs on the data directory and on the primary external
 * directory. Large files come from one media-store query turned into JSON. Sharing, the wireless
 * settings and uninstalling go through intents. storagePaths is the only state the class keeps.
 */
package com.pelnemex.phone.manager.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Sharing files, the storage roots and their sizes, large files, hotspot state, uninstall. */
public class ShareUtils {

	/** Storage roots by their environment name: PHONE_STORAGE, EXTERNAL_STORAGE, SECONDARY_STORAGE. */
	public static Map<String, String> storagePaths = readStoragePaths();

	private static Map<String, String> readStoragePaths() {
		// Only variables that are set get added. The LinkedHashMap keeps the fixed key order, so
		// getStorageList sees PHONE_STORAGE before EXTERNAL_STORAGE.
		Map<String, String> map = new LinkedHashMap<String, String>();
		Map<String, String> env = System.getenv();
		for (String key : new String[] { "PHONE_STORAGE", "EXTERNAL_STORAGE", "SECONDARY_STORAGE" }) {
			if (env.get(key) != null) {
				map.put(key, env.get(key));
			}
		}
		return map;
	}

	public static Map<String, String> getStorageMap() {
		return storagePaths;
	}

	/**
	 * The roots as paths (the primary storage first when no EXTERNAL_STORAGE is set); only the
	 * first entry of a ':' separated SECONDARY_STORAGE is used.
	 */
	public static List<String> getStorageList() {
		List<String> list = new ArrayList<String>();
		// Without an EXTERNAL_STORAGE variable, the primary storage from Environment goes first.
		if (!storagePaths.containsKey("EXTERNAL_STORAGE")) {
			list.add(Environment.getExternalStorageDirectory().getPath());
		}
		for (String path : storagePaths.values()) {
			// The cut is applied to every value, not only SECONDARY_STORAGE:
			// "/mnt/sdcard2:/mnt/usb" becomes "/mnt/sdcard2". The contains check drops a root
			// already listed, for example one equal to the Environment path.
			path = path.contains(":") ? path.substring(0, path.indexOf(":")) : path;
			if (!list.contains(path)) {
				list.add(path);
			}
		}
		return list;
	}

	/** Files of 10 MB and more known to the media store, in the shape the PC client reads. */
	public static JSONArray getLargeFileArray() {
		JSONArray array = new JSONArray();
		Context context = com.pelnemex.phonemanager.GlobalApplication.getAppContext();
		Cursor c = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
				new String[] { MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
						MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED },
				MediaStore.Files.FileColumns.SIZE + " >= ?", new String[] { "10485760" }, null);
		if (c == null) {
			return array;
		}
		try {
			while (c.moveToNext()) {
				String path = c.getString(1);
				if (path == null) {
					continue;
				}
				String name = new File(path).getName();
				int dot = name.lastIndexOf('.');
				JSONObject o = new JSONObject();
				o.put("ID", c.getString(0));
				// The test is dot > 0, so "movie.mkv" gives "movie" and "mkv", while ".bigfile"
				// keeps the whole name with an empty Type.
				o.put("ShowName", dot > 0 ? name.substring(0, dot) : name);
				o.put("Type", dot > 0 ? name.substring(dot + 1) : "");
				// ModifyTime is sent in the store's seconds, not milliseconds.
				o.put("ModifyTime", c.getLong(3));
				o.put("Path", path);
				o.put("Size", c.getLong(2));
				array.put(o);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			c.close();
		}
		return array;
	}

	/** Offers the files to the apps that take ACTION_SEND(_MULTIPLE) of this type. */
	public static void shareFiles(Activity activity, ArrayList paths, String mimeType) {
		if (paths == null || paths.isEmpty()) {
			return;
		}
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (Object path : paths) {
			// The authority must match the app's FileProvider declaration. getUriForFile throws
			// IllegalArgumentException for a file outside that provider's configured paths.
			uris.add(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider",
					new File((String) path)));
		}
		Intent intent;
		// One file uses ACTION_SEND with a single Uri; two or more use ACTION_SEND_MULTIPLE with
		// the whole list.
		if (uris.size() == 1) {
			intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
		} else {
			intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		}
		intent.setType(mimeType);
		// Without this flag the receiving app could not open the content URIs.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(Intent.createChooser(intent, null));
	}

	/** True while the phone shares its connection as a Wi-Fi hotspot. */
	public static boolean isSharing(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		try {
			// isWifiApEnabled is looked up by reflection. Any exception, such as the method not
			// existing, makes the answer false.
			Method m = wifi.getClass().getMethod("isWifiApEnabled");
			return (Boolean) m.invoke(wifi);
		} catch (Exception e) {
			return false;
		}
	}

	public static void openShareSettings(Activity activity) {
		activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}

	public static long getInternalTotalSize() {
		// getTotalBytes and getAvailableBytes are in bytes. The internal pair measures the data
		// partition, while the external pair measures the primary external storage directory.
		StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
		return fs.getTotalBytes();
	}

	public static long getInternalFreeSize() {
		StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
		return fs.getAvailableBytes();
	}

	public static long getExternalTotalSize() {
		StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return fs.getTotalBytes();
	}

	public static long getExternalFreeSize() {
		StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return fs.getAvailableBytes();
	}

	public static void uninstallApp(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
		// NEW_TASK is needed because context may not be an Activity, and starting an activity from
		// a non-Activity context requires it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
