/*
 * Classifies files by matching their extension against fixed lists, and reads documents, music,
 * images and videos from the media store's external volume into bean objects. getInstance hands
 * out one shared instance that holds the hidden-file filter, while the classification and loading
 * methods are static. loadData runs the loaders in a fixed order on one new thread and stores each
 * result in the MediaManager before broadcasting its type, so a receiver can read that part as
 * soon as it hears the type.
 */
package com.pelnemex.phone.manager.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import com.pelnemex.phone.manager.bean.AlbumGroup;
import com.pelnemex.phone.manager.bean.FileGroup;
import com.pelnemex.phone.manager.bean.FileInfoNew;
import com.pelnemex.phone.manager.bean.MediaItem;
import com.pelnemex.phone.manager.bean.MediaManager;
import com.pelnemex.phone.manager.bean.MusicInfo;
import com.pelnemex.phone.manager.bean.PhotoItem;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * What a file is (its type and category) and the media library read from the media store. loadData
 * fills a MediaManager on a background thread and announces each part with
 * IntentActions.dataLoadAction and the "type" extra its screen waits for (2 photos, 3 music,
 * 4 video, 6 document list, 7 document groups).
 */
public class FileInfoHelper {
	public static final int TYPE_FOLDER = 0;
	public static final int TYPE_FILE = 1;

	public static final int CATEGORY_OTHER = 0;
	public static final int CATEGORY_MUSIC = 1;
	public static final int CATEGORY_PICTURE = 2;
	public static final int CATEGORY_VIDEO = 3;
	public static final int CATEGORY_DOCUMENT = 4;
	public static final int CATEGORY_APK = 5;
	public static final int CATEGORY_ARCHIVE = 6;

	/** The document extensions the storage screen counts as documents. */
	public static final String[] DOCUMENT_EXTENSIONS = { "cbc", "cbr", "cbz", "chm", "djvu", "doc", "docx",
			"epub", "fb2", "html", "lit", "lrf", "mobi", "odt", "pdb", "pdf", "pml", "ppt", "pptx", "prc",
			"rb", "rtf", "snb", "tcr", "txt", "xls", "xlsx" };
	private static final String[] MUSIC = { "mp3", "wav", "ogg", "aac", "m4a", "flac", "amr", "mid", "wma" };
	private static final String[] PICTURE = { "jpg", "jpeg", "png", "gif", "bmp", "webp" };
	private static final String[] VIDEO = { "mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv", "rmvb" };
	private static final String[] ARCHIVE = { "zip", "rar", "7z", "tar", "gz" };

	/**
	 * Created lazily by getInstance; the method is synchronized so two first calls racing each
	 * other still build only one instance.
	 */
	private static FileInfoHelper instance;

	/** Leaves out hidden files. */
	public final FileFilter fileFilter = new FileFilter() {
		@Override
		public boolean accept(File file) {
			return !file.isHidden();
		}
	};

	public static synchronized FileInfoHelper getInstance() {
		if (instance == null) {
			instance = new FileInfoHelper();
		}
		return instance;
	}

	/**
	 * isDirectory is false for a path that does not exist, so such a path counts as TYPE_FILE.
	 */
	public int getFileType(File file) {
		return file.isDirectory() ? TYPE_FOLDER : TYPE_FILE;
	}

	public int getCategory(File file) {
		if (file.isDirectory()) {
			return CATEGORY_OTHER;
		}
		// A directory never reaches here, even one named like "x.mp3". Checks run in the order
		// below and the first list that matches wins; for example "Song.MP3" gives "mp3" and so
		// CATEGORY_MUSIC.
		String ext = extension(file.getName());
		if (contains(MUSIC, ext)) return CATEGORY_MUSIC;
		if (contains(PICTURE, ext)) return CATEGORY_PICTURE;
		if (contains(VIDEO, ext)) return CATEGORY_VIDEO;
		if (contains(DOCUMENT_EXTENSIONS, ext)) return CATEGORY_DOCUMENT;
		if ("apk".equals(ext)) return CATEGORY_APK;
		if (contains(ARCHIVE, ext)) return CATEGORY_ARCHIVE;
		return CATEGORY_OTHER;
	}

	static String extension(String name) {
		int dot = name.lastIndexOf('.');
		// No dot gives "", and only the text after the last dot counts, so "backup.tar.gz" gives
		// "gz" and ".nomedia" gives "nomedia". Locale.US keeps the lower-casing the same whatever
		// the device language is.
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
	}

	/**
	 * Linear exact match, so ext must already be lower case; an empty extension matches nothing.
	 */
	private static boolean contains(String[] list, String ext) {
		for (String s : list) {
			if (s.equals(ext)) {
				return true;
			}
		}
		return false;
	}

	/** Reads the whole library into appData in the background, announcing each part. */
	public static void loadData(final MediaManager appData, Context context) {
		// The application context is used so the background thread does not keep a passed-in
		// Activity alive.
		final Context app = context.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The same document list is published and then grouped, so the document list (6)
				// and the groups (7) always agree.
				ArrayList<FileInfoNew> documents = loadDocuments(app);
				appData.setDocumentList(documents);
				notifyLoaded(app, 6);
				appData.setDocumentGroups(groupDocuments(documents));
				notifyLoaded(app, 7);
				appData.setMusicList(loadMusic(app));
				notifyLoaded(app, 3);
				// Albums and videos are both loaded before either 2 or 4 is sent. An exception in
				// any loader ends the thread, and the later parts are neither set nor announced.
				appData.setAlbums(loadImageFiles(app));
				appData.setVideoList(loadVideos(app));
				notifyLoaded(app, 2);
				notifyLoaded(app, 4);
			}
		}).start();
	}

	public static void notifyLoaded(Context context, int type) {
		Intent intent = new Intent(IntentActions.dataLoadAction);
		// setPackage limits delivery to receivers inside this app.
		intent.setPackage(context.getPackageName());
		intent.putExtra("type", type);
		context.sendBroadcast(intent);
	}

	public static ArrayList<FileInfoNew> loadDocuments(Context context) {
		ArrayList<FileInfoNew> list = new ArrayList<FileInfoNew>();
		StringBuilder where = new StringBuilder();
		String[] args = new String[DOCUMENT_EXTENSIONS.length];
		// Builds one "data like ?" term per extension, joined with " or ", and one argument per
		// term. An argument such as "%.doc" has no trailing wildcard, so it matches "a.doc" but
		// not "a.docx", which needs its own "%.docx" entry.
		for (int i = 0; i < DOCUMENT_EXTENSIONS.length; i++) {
			where.append(i == 0 ? "" : " or ").append(MediaStore.Files.FileColumns.DATA).append(" like ?");
			args[i] = "%." + DOCUMENT_EXTENSIONS[i];
		}
		Cursor c = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
				new String[] { MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
						MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED },
				where.toString(), args, null);
		// A null cursor gives an empty list.
		if (c == null) {
			return list;
		}
		while (c.moveToNext()) {
			String path = c.getString(1);
			if (path == null) {
				continue;
			}
			FileInfoNew info = new FileInfoNew();
			// The same values are copied into several fields because different screens read
			// different ones; FileComparator, for instance, sorts by displayName or else fileName.
			info.id = c.getString(0);
			info.path = path;
			info.filePath = path;
			info.displayName = new File(path).getName();
			info.fileName = info.displayName;
			info.name = info.displayName;
			info.size = c.getLong(2);
			info.fileSize = info.size;
			// The store's DATE_MODIFIED is in seconds; times 1000 makes milliseconds, so 1500
			// becomes 1,500,000.
			info.modifyTime = c.getLong(3) * 1000L;
			info.timestamp = info.modifyTime;
			info.category = CATEGORY_DOCUMENT;
			info.fileType = TYPE_FILE;
			list.add(info);
		}
		c.close();
		return list;
	}

	/** Groups the documents by extension, in the order the extensions first appear. */
	public static List<FileGroup> groupDocuments(List<FileInfoNew> documents) {
		Map<String, FileGroup> groups = new LinkedHashMap<String, FileGroup>();
		for (FileInfoNew info : documents) {
			// Groups are keyed by the lower-cased extension of the path, so "A.PDF" and "b.pdf"
			// share the group "pdf". An empty input list gives an empty result.
			String ext = extension(info.path);
			FileGroup group = groups.get(ext);
			if (group == null) {
				group = new FileGroup(ext);
				groups.put(ext, group);
			}
			group.files.add(info);
		}
		return new ArrayList<FileGroup>(groups.values());
	}

	public static ArrayList<MusicInfo> loadMusic(Context context) {
		ArrayList<MusicInfo> list = new ArrayList<MusicInfo>();
		// Reads every audio row with no filter or sort order. The getXxx indexes below must follow
		// the order of this projection.
		Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
						MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA,
						MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION },
				null, null, null);
		if (c == null) {
			return list;
		}
		while (c.moveToNext()) {
			MusicInfo info = new MusicInfo();
			info.id = c.getLong(0);
			info.title = c.getString(1);
			info.artist = c.getString(2);
			info.path = c.getString(3);
			info.size = c.getLong(4);
			info.duration = c.getLong(5);
			list.add(info);
		}
		c.close();
		return list;
	}

	/** The photo albums: images grouped by their folder. */
	public static ArrayList<AlbumGroup> loadImageFiles(Context context) {
		// The LinkedHashMap keeps the albums in the order their folders first appear in the
		// cursor.
		Map<String, AlbumGroup> albums = new LinkedHashMap<String, AlbumGroup>();
		Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.DATE_TAKEN },
				null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				String path = c.getString(1);
				if (path == null) {
					continue;
				}
				File folder = new File(path).getParentFile();
				// "/sdcard/DCIM/Camera/a.jpg" goes to key "/sdcard/DCIM/Camera" with the name
				// "Camera". A path with no parent folder goes to the album "/".
				String key = folder == null ? "/" : folder.getPath();
				AlbumGroup album = albums.get(key);
				if (album == null) {
					album = new AlbumGroup();
					album.folder = key;
					album.name = folder == null ? "/" : folder.getName();
					albums.put(key, album);
				}
				PhotoItem item = new PhotoItem(path);
				item.id = c.getLong(0);
				item.dateTaken = c.getLong(2);
				album.add(item);
			}
			c.close();
		}
		return new ArrayList<AlbumGroup>(albums.values());
	}

	public static ArrayList<MediaItem> loadVideos(Context context) {
		ArrayList<MediaItem> list = new ArrayList<MediaItem>();
		Cursor c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME,
						MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE,
						MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_MODIFIED },
				null, null, null);
		if (c == null) {
			return list;
		}
		while (c.moveToNext()) {
			MediaItem item = new MediaItem();
			item.id = c.getLong(0);
			item.name = c.getString(1);
			item.path = c.getString(2);
			item.size = c.getLong(3);
			item.duration = c.getLong(4);
			// DATE_MODIFIED is left in seconds here, unlike in loadDocuments; MediaComparator
			// orders videos by this value.
			item.dateModified = c.getLong(5);
			list.add(item);
		}
		c.close();
		return list;
	}
}
