/*
 * Builds the JSON text sent to a client for audio, photos, videos, installed apps, documents,
 * directory listings and device details, and also offers storage roots and a wallpaper setter.
 * Each list method creates its own query or provider with the application context, fetches items,
 * and passes each item to a matching converter method; the results are gathered in a JSONArray and
 * returned as a string. Several media methods read the source opened with the flag false first
 * and, when that yields nothing, read again after setInternal(true); the side an item came from
 * decides whether its ID gets an "in_" or "ex_" prefix. Every method is static and builds its own
 * objects, so no state carries over between calls.
 */
package com.pelnemex.assistant.iJetty.contact;

import android.app.WallpaperManager;
import android.content.Context;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.pelnemex.common.bitmap.BitmapUtils;
import com.pelnemex.common.date.DateFormatter;
import com.pelnemex.common.network.NetworkUtils;
import com.pelnemex.common.file.FileUtils;
import com.pelnemex.common.storage.StoragePaths;
import com.pelnemex.assistant.AppContext;
import com.pelnemex.assistant.model.StorageEntry;
import com.pelnemex.assistant.device.DeviceUtils;
import com.pelnemex.assistant.util.AppConfig;
import com.pelnemex.assistant.util.HashUtils;
import com.pelnemex.assistant.util.StorageUtil;
import com.library.app.AppInfo;
import com.library.app.AppInfoReader;
import com.media.library.data.provider.PhotoProvider;
import com.media.library.data.provider.AudioQuery;
import com.media.library.data.query.DocQuery;
import com.media.library.data.provider.VideoProvider;
import com.media.library.model.AlbumItem;
import com.media.library.model.AudioItem;
import com.device.data.model.FileEntry;
import com.media.library.model.PhotoItem;
import com.media.library.model.VideoItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaJsonBuilder {

    /**
     * Returns one page of audio as a JSON array string. The page is read from the non-internal
     * side first, and only when that is null or empty is the same page read again with
     * setInternal(true). So one page never mixes both sides, and the internal flag names the side
     * that produced every item. Items whose path begins with /system are dropped after paging, so
     * a page can hold fewer than pageSize entries.
     */
    public static String getAudioListJson(int pageIndex, int pageSize) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        AudioQuery audioQuery = new AudioQuery(AppContext.getContext(), false);
        List<AudioItem> audios = audioQuery.getPage(pageIndex, pageSize);
        boolean internal;
        if (audios == null || audios.size() == 0) {
            internal = true;
            audioQuery.setInternal(internal);
            audios = audioQuery.getPage(pageIndex, pageSize);
        } else {
            internal = false;
        }
        // size stays 0 when both reads return null, so the loop is skipped and "[]" is returned.
        int size = 0;
        if (audios != null) {
            size = audios.size();
        }
        for (int i = 0; i < size; i++) {
            AudioItem audioItem = audios.get(i);
            if (audioItem.path.startsWith("/system")) {
                //系统音频路径跳过
                continue;
            }
            JSONObject jo = audioItemToJson(audioItem, internal);
            jsonArray.put(jo);
        }
        return jsonArray.toString();
    }

    /**
     * Works like getAudioListJson but reads pages with getPageOfAllKinds and keeps /system paths.
     * When withoutSystem is true the internal read is never tried, so an empty first page yields
     * "[]" and every ID carries the "ex_" prefix.
     */
    public static String getAudioPageJson(int pageIndex, int pageSize, boolean withoutSystem) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        AudioQuery audioQuery = new AudioQuery(AppContext.getContext(), false);
        List<AudioItem> audios = audioQuery.getPageOfAllKinds(pageIndex, pageSize);
        boolean internal = false;
        if (!withoutSystem && (audios == null || audios.size() == 0)) {
            internal = true;
            audioQuery.setInternal(internal);
            audios = audioQuery.getPageOfAllKinds(pageIndex, pageSize);
        }
        int size = 0;
        if (audios != null) {
            size = audios.size();
        }
        for (int i = 0; i < size; i++) {
            AudioItem audioItem = audios.get(i);
            JSONObject jo = audioItemToJson(audioItem, internal);
            jsonArray.put(jo);
        }
        Log.e("jsonArray",jsonArray.toString());
        return jsonArray.toString();
    }

    /**
     * Lists audio whose DATA column ends in .amr, twenty per page, from the non-internal side
     * only. Paging is done by appending a LIMIT clause to the sort order string.
     */
    public static String getAmrRecordsJson(int pageIndex) {
        String sortOrder;
        int step = 20;
        // The offset is pageIndex times step: pageIndex 2 gives "title_key limit 40,20", which is
        // rows 41 to 60 in title_key order. pageIndex 0 starts at the first row.
        sortOrder = "title_key limit " + (pageIndex * step) + "," + step;
        AudioQuery audioQuery = new AudioQuery(AppContext.getContext(), false);
        List<AudioItem> audios = audioQuery.query(null, MediaStore.Audio.AudioColumns.DATA + " like '%.amr'", null, sortOrder);
        JSONArray jsonArray = new JSONArray();
        int size = 0;
        if (audios != null) {
            size = audios.size();
        }
        for (int i = 0; i < size; i++) {
            AudioItem audioItem = audios.get(i);
            // A JSONException on one item is printed and that item is left out, so the rest of the
            // page is still returned.
            try {
                JSONObject jo = audioItemToJson(audioItem, false);
                jsonArray.put(jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // An empty page returns "" rather than the "[]" the other audio list methods give.
        if (jsonArray.length() > 0) {
            return jsonArray.toString();
        } else {
            return "";
        }
    }

    /**
     * Maps one AudioItem to the client's field names. The ID is the item id with an "in_" or "ex_"
     * prefix, so id 42 from the internal side becomes "in_42", which keeps ids from the two sides
     * apart. Exist is always 1 and Date repeats CreateTime. Both times go through formatSeconds,
     * so createTime and modifyTime are taken as seconds.
     */
    public static JSONObject audioItemToJson(AudioItem audioItem, boolean internal) throws JSONException {
        JSONObject jo = new JSONObject();
        if (internal) {
            jo.put("ID", "in_" + audioItem.id);
        } else {
//            外部资源，在id之前增加“ex_”
            jo.put("ID", "ex_" + audioItem.id);
        }
        jo.put("Exist", 1);
        jo.put("ShowName", audioItem.showName);
        jo.put("Album", audioItem.album);
        jo.put("Artist", audioItem.artist);
        jo.put("Path", audioItem.path);
        jo.put("Size", audioItem.size);
        jo.put("Duration", audioItem.duration);
        jo.put("AudioType", audioItem.audioType);
        jo.put("CreateTime", DateFormatter.formatSeconds(audioItem.createTime));
        jo.put("ModifyTime", DateFormatter.formatSeconds(audioItem.modifyTime));
        jo.put("Date", DateFormatter.formatSeconds(audioItem.createTime));
        return jo;
    }

    /**
     * Returns a one-element array describing a single music album whose Count adds up two sides.
     * The internal side is read in full, and only entries outside /system are counted. The
     * external side is counted with count(), which does not apply that filter.
     */
    public static String getMusicAlbumsJson() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        int myMusicCount = 0;
        AudioQuery audioQuery = new AudioQuery(AppContext.getContext(), true);
        List<AudioItem> musics = audioQuery.getAll();
        if (musics != null) {
            for (AudioItem audioItem : musics) {
                if (!audioItem.path.startsWith("/system")) {
                    myMusicCount++;
                }
            }
        }
        // The same query object is switched to the external side for the second count, after the
        // filtered internal pass has finished.
        audioQuery.setInternal(false);
        myMusicCount += audioQuery.count();

        // The album entry is fixed: AlbumID "1", children deletable, import allowed, album itself
        // not deletable. Only Count varies.
        JSONObject jo = new JSONObject();
        jo.put("AlbumName", "$MyMusic$");
        jo.put("CanDeleteChild", 1);
        jo.put("CanImport", 1);
        jo.put("AlbumID", "1");
        jo.put("Count", myMusicCount);
        jo.put("CanDeleteAlbum", 0);
        jsonArray.put(jo);

        Log.e("MusicJson", jsonArray.toString());

        return jsonArray.toString();
    }

    /**
     * Lists photo albums from both sides. Every album whose path contains /DCIM is folded into one
     * "$MyPhoto$" entry with id Camera_DCIM, which is always placed first. Internal albums under
     * /system are left out before merging.
     */
    public static String getPhotoAlbumsJson() throws JSONException {
        JSONArray jsonArray = new JSONArray();

        PhotoProvider mediaStoreProvider = new PhotoProvider(AppContext.getContext(), false);
        List<AlbumItem> albums = mediaStoreProvider.getAlbums();
        mediaStoreProvider.setInternal(true);
        List<AlbumItem> albums1 = mediaStoreProvider.getAlbums();
        // A null external list becomes an empty list so that internal albums can be appended to
        // it.
        if (albums == null) {
            albums = new ArrayList<>();
        }
        if (albums1 != null) {
            for (AlbumItem item : albums1) {
                //排除系统目录
                if (!item.path.startsWith("/system"))
                    albums.add(item);
            }
        }

        // 所有DCIM相册合并为一个相机相册
        List<AlbumItem> dcimAlbum = new ArrayList<>();
        // Matching is a substring test on the album path, so any folder below a DCIM directory
        // counts, such as /storage/emulated/0/DCIM/Camera.
        for (int i = 0; albums != null && i < albums.size(); i++) {
            AlbumItem itemPhoto = albums.get(i);
            if (itemPhoto.path.contains("/DCIM")) {
                dcimAlbum.add(itemPhoto);
            }
        }

        AlbumItem albumItem = null;
        // The first DCIM album is reused as the merged album and only renamed, so it keeps its own
        // path, count and flags. Later DCIM albums only add their counts to it.
        if (dcimAlbum.size() > 0) {
            albumItem = dcimAlbum.get(0);
            albumItem.albumName = "$MyPhoto$";
            albumItem.albumId = "Camera_DCIM";
        } else {
            albumItem = new AlbumItem();
            albumItem.albumName = "$MyPhoto$";
            albumItem.albumId = "Camera_DCIM";
            albumItem.count = 0;
            albumItem.path = StorageUtil.dcimDir;

            File dir = new File(StorageUtil.dcimDir);
            if (dir == null || !dir.exists()) {
                albumItem.exists = false;
                albumItem.writable = false;
            } else {
                albumItem.exists = true;
                albumItem.writable = dir.canWrite();
            }
        }

        // removeAll must run before the merged album is re-added at index 0; in the other order
        // the reused first DCIM album would be removed as well. Example: DCIM albums with counts
        // 10, 5 and 3 give one entry with Count 18.
        albums.removeAll(dcimAlbum);
        for (int i = 1; i < dcimAlbum.size(); i++) {
            AlbumItem itemPhoto = dcimAlbum.get(i);
            albumItem.count += itemPhoto.count;
        }
        albums.add(0, albumItem);

        if (albums != null) {
            for (AlbumItem albumItem1 : albums) {
                JSONObject jo = new JSONObject();
                // CanDeleteChild reflects write access to the album folder, and CanImport reflects
                // execute access on its parent folder. Both are checked on disk while the JSON is
                // built.
                File file = new File(albumItem1.path);
                File parent = new File(file.getParent());
                jo.put("AlbumName", albumItem1.albumName);
                jo.put("CanDeleteChild", file.canWrite() ? 1 : 0);
                jo.put("CanImport", parent.canExecute() ? 1 : 0);
                jo.put("AlbumID", albumItem1.albumId);
                jo.put("Count", albumItem1.count);
                jo.put("CanDeleteAlbum", 0);
                jsonArray.put(jo);
            }
        }
        return jsonArray.toString();
    }

    /**
     * Returns one page of photos for an album. Camera_DCIM, the merged album from
     * getPhotoAlbumsJson, is served by a direct query on any image path containing /DCIM/, newest
     * modification first. Any other id is handed to getItems.
     */
    public static String getPhotoListJson(String albumId, int pageIndex, int pageSize) throws JSONException {
        JSONArray jsonArray = new JSONArray();

        PhotoProvider mediaStoreProvider = new PhotoProvider(AppContext.getContext(), false);

        List<PhotoItem> photos = null;
        boolean internal = false;

        if ("Camera_DCIM".equals(albumId)) {
            StringBuilder where = new StringBuilder();
            where.append(MediaStore.Images.Media.DATA + " LIKE '%" + "/DCIM/" + "%'");
            String[] selectionArgs = null;
            // pageSize becomes the LIMIT and pageIndex the OFFSET, so pageSize 30 with pageIndex
            // 60 yields "date_modified desc limit 30 offset 60".
            String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " desc limit " + pageSize + " offset " + pageIndex;

            photos = mediaStoreProvider.query(null, where.toString(), selectionArgs, sortOrder);
        } else {
            photos = mediaStoreProvider.getItems(albumId, pageIndex, pageSize);
            // Only a null result triggers the internal read; an empty list is returned as it is.
            // The Camera_DCIM branch has no internal read, so its IDs always carry "ex_".
            if ((photos == null) && !"Camera_DCIM".equals(albumId)) {
                internal = true;
                mediaStoreProvider.setInternal(internal);
                photos = mediaStoreProvider.getItems(albumId, pageIndex, pageSize);
            }
        }

        int size = 0;
        if (photos != null) {
            size = photos.size();
        }
        for (int i = 0; i < size; i++) {
            PhotoItem photoItem = photos.get(i);
            JSONObject jo = photoItemToJson(photoItem, internal);
            jsonArray.put(jo);
        }
        return jsonArray.toString();
    }

    /**
     * Uses the same ID prefix rule as audioItemToJson. Title is derived from showName by
     * FileUtils.getTitle, and Rotation is computed from the path by BitmapUtils.getRotation for
     * every photo while the page is built.
     */
    public static JSONObject photoItemToJson(PhotoItem photoItem, boolean internal) throws JSONException {
        JSONObject jo = new JSONObject();
        if (internal) {
            jo.put("ID", "in_" + photoItem.id);
        } else {
            //            外部资源，在id之前增加“ex_”
            jo.put("ID", "ex_" + photoItem.id);
        }
        jo.put("CreateTime", DateFormatter.formatSeconds(photoItem.createTime));
        jo.put("ModifyTime", DateFormatter.formatSeconds(photoItem.modifyTime));
        jo.put("Path", photoItem.path);
        jo.put("Exist", 1);
        jo.put("ShowName", photoItem.showName);
        jo.put("Title", FileUtils.getTitle(photoItem.showName));
        jo.put("Size", photoItem.size);
        jo.put("Width", photoItem.width);
        jo.put("Height", photoItem.height);
        jo.put("Rotation", BitmapUtils.getRotation(photoItem.path));
        return jo;
    }

    /**
     * Returns a one-element array for a single "$MyVideo$" album. Its Count is the sum of all
     * external video album counts and all internal ones not under /system. Example: external
     * albums of 4 and 6 plus an internal album of 2 give Count 12.
     */
    public static String getVideoAlbumsJson() throws JSONException {
        JSONArray jsonArray = new JSONArray();

        VideoProvider videoProvider = new VideoProvider(AppContext.getContext(), false);
        List<AlbumItem> albums = videoProvider.getAlbums();
        videoProvider.setInternal(true);
        List<AlbumItem> albums1 = videoProvider.getAlbums();
        if (albums == null) {
            albums = new ArrayList<>();
        }
        if (albums1 != null) {
            for (AlbumItem item : albums1) {
                //排除系统目录
                if (!item.path.startsWith("/system"))
                    albums.add(item);
            }
        }
        int itemCount = 0;
        if (albums != null) {
            for (AlbumItem albumItem : albums) {
                itemCount += albumItem.count;
            }
        }

        JSONObject jo = new JSONObject();
        jo.put("AlbumName", "$MyVideo$");
        jo.put("CanDeleteChild", 1);
        jo.put("CanImport", 1);
        jo.put("AlbumID", "1");
        jo.put("Count", itemCount);
        jo.put("CanDeleteAlbum", 0);
        jsonArray.put(jo);
        return jsonArray.toString();
    }

    /**
     * Uses the same two-step paging as getAudioListJson. The internal page is read only when the
     * external one is null or empty, and /system items are removed after paging.
     */
    public static String getVideoListJson(int pageIndex, int pageSize) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        VideoProvider videoProvider = new VideoProvider(AppContext.getContext(), false);
        List<VideoItem> videos = videoProvider.getPage(pageIndex, pageSize);
        boolean internal;
        if (videos == null || videos.size() == 0) {
            internal = true;
            videoProvider.setInternal(internal);
            videos = videoProvider.getPage(pageIndex, pageSize);
        } else {
            internal = false;
        }
        int size = 0;
        if (videos != null) {
            size = videos.size();
        }
        for (int i = 0; i < size; i++) {
            VideoItem videoItem = videos.get(i);
            if (videoItem.path.startsWith("/system")) {
                //系统目录跳过
                continue;
            }
            JSONObject jo = videoItemToJson(videoItem, internal);
            jsonArray.put(jo);
        }
        return jsonArray.toString();
    }

    /**
     * Video entries carry no album, artist or Date field, unlike audio entries. Their times are
     * formatted as seconds.
     */
    public static JSONObject videoItemToJson(VideoItem videoItem, boolean internal) throws JSONException {
        JSONObject jo = new JSONObject();
        if (internal) {
            jo.put("ID", "in_" + videoItem.id);
        } else {
            jo.put("ID", "ex_" + videoItem.id);
        }
        jo.put("ShowName", videoItem.showName);
        jo.put("Path", videoItem.path);
        jo.put("Exist", 1);
        jo.put("Size", videoItem.size);
        jo.put("Duration", videoItem.duration);
        jo.put("CreateTime", DateFormatter.formatSeconds(videoItem.createTime));
        jo.put("ModifyTime", DateFormatter.formatSeconds(videoItem.modifyTime));

        return jo;
    }

    /**
     * Converts every app returned by AppInfoReader.getInstalledApps to JSON, in the reader's
     * order. A null list gives "[]".
     */
    public static String getAppListJson(boolean sysApp) throws JSONException {
        AppInfoReader reader = new AppInfoReader(AppContext.getContext());
        List<AppInfo> appInfos = reader.getInstalledApps();
        JSONArray jsonArray = new JSONArray();
        if (appInfos != null) {
            AppContext.getContext().getPackageName();
            for (AppInfo appInfoItem : appInfos) {
                JSONObject jo = appInfoToJson(appInfoItem);
                jsonArray.put(jo);
            }
        }
        return jsonArray.toString();
    }

    /**
     * installTime goes through formatMillis, unlike media times, so it is taken as milliseconds.
     * ShareDocument is always 0.
     */
    public static JSONObject appInfoToJson(AppInfo appInfo) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("APPPath", appInfo.apkPath);
        jo.put("AppType", appInfo.appType);
        jo.put("Location", appInfo.location);
        jo.put("PackageName", appInfo.packageName);
        jo.put("ShowName", appInfo.showName);
        jo.put("Size", appInfo.size);
        jo.put("Ver", appInfo.version);
        jo.put("Vercode", appInfo.versionCode);
        jo.put("InstallTime", DateFormatter.formatMillis(appInfo.installTime));
        jo.put("ShareDocument", 0);
        return jo;
    }

    /**
     * Builds the list of browsable roots. "/" as MobileMemory always comes first, then the SD card
     * path when StoragePaths reports one, then one ExtSDCard entry for each extra path in the
     * order returned.
     */
    public static List<StorageEntry> getStorageRoots() {
        List<StorageEntry> roots = new ArrayList<>();
        StorageEntry root = new StorageEntry();
        root.type = "MobileMemory";
        root.path = "/";
        roots.add(root);

        if (StoragePaths.getSdCardPath() != null) {
            StorageEntry root1 = new StorageEntry();
            root1.type = "SDCard";
            root1.path = StoragePaths.getSdCardPath();
            roots.add(root1);
        }

        if (StoragePaths.getExtSdCardPaths().size() > 0) {
            List<String> extSDCards = StoragePaths.getExtSdCardPaths();
            for (String sdcard1 : extSDCards) {
                StorageEntry root2 = new StorageEntry();
                root2.type = "ExtSDCard";
                root2.path = sdcard1;
                roots.add(root2);
            }
        }
        return roots;
    }

    /**
     * Returns one album entry for each group DocQuery.getAlbums finds among the listed document
     * types, read from the non-internal side only. Below API 11 (HONEYCOMB) it returns "[]"
     * without querying.
     */
    public static String getDocAlbumsJson() throws JSONException {
        JSONArray jsonArray = new JSONArray();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            //		android 系统低于android 3.0（11）
            //		不支持此功能
            return jsonArray.toString();
        } else {
            // Only the types in this array are passed to getAlbums.
            DocQuery.DocType[] types = {DocQuery.DocType.Doc,
                    DocQuery.DocType.Ppt, DocQuery.DocType.Xls,
                    DocQuery.DocType.Txt, DocQuery.DocType.Pdf,
                    DocQuery.DocType.Epub, DocQuery.DocType.Chm,
                    DocQuery.DocType.Html, DocQuery.DocType.Cbc,
                    DocQuery.DocType.Cbr, DocQuery.DocType.Cbz,
                    DocQuery.DocType.Djvu, DocQuery.DocType.Fb2,
                    DocQuery.DocType.Lit, DocQuery.DocType.Lrf,
                    DocQuery.DocType.Mobi, DocQuery.DocType.Odt,
                    DocQuery.DocType.Pdb, DocQuery.DocType.Pml,
                    DocQuery.DocType.Prc, DocQuery.DocType.Rb,
                    DocQuery.DocType.Rtf, DocQuery.DocType.Snb,
                    DocQuery.DocType.Tcr};
            boolean internal = false;

            DocQuery docQuery = new DocQuery(AppContext.getContext(), internal);
            List<AlbumItem> albums = docQuery.getAlbums(types);

            if (albums != null && albums.size() > 0) {
                AlbumItem docAlbum;
                JSONObject jo;
                for (int i = 0; i < albums.size(); i++) {
                    docAlbum = albums.get(i);
                    jo = new JSONObject();
                    jo.put("AlbumID",
                            docAlbum.albumId);
                    jo.put("AlbumName",
                            docAlbum.albumName);
                    // Permission flags are constant for document albums: children deletable, album
                    // not deletable, import allowed.
                    jo.put("CanDeleteChild", 1);
                    jo.put("CanDeleteAlbum", 0);
                    jo.put("CanImport", 1);
                    jo.put("Count", docAlbum.count);
                    jsonArray.put(jo);
                }
            }

            return jsonArray.toString();
        }
    }

    /**
     * Lists documents of one type. albumId is matched without regard to case against the DocType
     * constant names, so "pdf" selects Pdf. When nothing matches, type stays null and null is
     * passed to getItems. Below API 11 it returns "[]".
     */
    public static String getDocListJson(String albumId) throws JSONException {
        JSONArray jsonArray = new JSONArray();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            //		android 系统低于android 3.0（11）
            //		不支持此功能
            return jsonArray.toString();
        } else {
            DocQuery.DocType type = null;
            for (DocQuery.DocType docType : DocQuery.DocType.values()) {
                if (docType.name().equalsIgnoreCase(albumId)) {
                    type = docType;
                    break;
                }
            }

            List<FileEntry> items = null;
            boolean internal = false;

            DocQuery docQuery = new DocQuery(AppContext.getContext(), internal);

            items = docQuery.getItems(type);

            if (items != null) {
                FileEntry item;
                for (int i = 0; i < items.size(); i++) {
                    item = items.get(i);
                    // internal is false here, so every ID from this method starts with "ex_".
                    jsonArray.put(docItemToJson(item, internal));
                }
            }
        }
        return jsonArray.toString();
    }

    public static JSONObject docItemToJson(FileEntry item, boolean internal) throws JSONException {
        JSONObject jo = new JSONObject();
        if (internal) {
            jo.put("ID", "in_" + item.id);
        } else {
            jo.put("ID", "ex_" + item.id);
        }
        jo.put("ShowName", item.showName);
        jo.put("Path", item.path);
        jo.put("Exist", 1);
        jo.put("Size", item.size);
        jo.put("ModifyTime", DateFormatter.formatSeconds(item.modifyTime));
        jo.put("CreateTime", DateFormatter.formatSeconds(item.createTime));
        return jo;
    }

    /**
     * Searches documents by keyword on both sides and returns the merged list as JSON. It returns
     * "" when the keyword is null or empty, or when no result survives docListToJson. Internal
     * results are fetched first but appended after the external ones.
     */
    public static String getDocumentSearchJson(String keyword) {
        String result = "";
        if (TextUtils.isEmpty(keyword)) {
            return result;
        } else {
            List<FileEntry> dis = null;
            DocQuery docQuery = new DocQuery(AppContext.getContext(), true);
            dis = docQuery.search(keyword);

            docQuery.setInternal(false);
            List<FileEntry> dis1 = docQuery.search(keyword);

            // A null external result becomes an empty list so that internal hits can still be
            // added. When both are null the result is "".
            if (dis1 == null) {
                dis1 = new ArrayList<>();
            }
            if (dis != null) dis1.addAll(dis);

            JSONArray docJsonArr = docListToJson(dis1);
            if (docJsonArr.length() > 0) {
                return docJsonArr.toString();
            }
        }
        return result;
    }

    /**
     * Builds search result entries from a list and skips any entry whose path no longer exists on
     * disk, so the array can be shorter than the list. These entries carry no ID. ModifyTime is
     * formatted as seconds. A JSONException on one entry is printed and that entry is left out.
     */
    public static JSONArray docListToJson(List<FileEntry> items) {
        JSONArray jsonArray = new JSONArray();
        if (items != null) {
            for (FileEntry item : items) {
                int type = 0;
                JSONObject jo = new JSONObject();
                File file = new File(item.path);
                if (!file.exists()) continue;
                try {
                    jo.put("Path", item.path);
                    jo.put("ShowName", item.showName);
                    jo.put("Size", item.size);
                    // The directory test runs second and overrides the file result, giving 1 for a
                    // regular file and 2 for a directory.
                    type = file.isFile() ? 1 : 0;
                    type = file.isDirectory() ? 2 : type;
                    jo.put("FileType", type);

                    jo.put("ModifyTime", DateFormatter.formatSeconds(item.modifyTime));
                    jsonArray.put(jo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonArray;
    }

    /**
     * Lists a directory as JSON in the order StorageUtil.listSortedFiles returns, skipping names
     * that start with a dot. A null listing gives "[]".
     */
    public static String getFileListJson(String parentPath) throws Exception {
        File[] files = StorageUtil.listSortedFiles(parentPath);

        JSONArray jsonArray = new JSONArray();
        if (files != null) {
            for (File file : files) {
                if (file.getName().startsWith(".")) continue;
                jsonArray.put(fileToJson(file));
            }
        }

        return jsonArray.toString();
    }

    /**
     * FileType is 1 for a regular file, 2 for anything else that exists, and 0 when the path is
     * gone; Size is 0 in the last two cases. ModifyTime uses formatMillis because
     * File.lastModified returns milliseconds, and 0 for a missing file.
     */
    public static JSONObject fileToJson(File file) throws JSONException {
        JSONObject jo = new JSONObject();
        if (file.exists()) {
            if (file.isFile()) {
                jo.put("FileType", 1);
                jo.put("Size", file.length());
            } else {
                jo.put("FileType", 2);
                jo.put("Size", 0);
            }
        } else {
//            文件已不存在
            jo.put("FileType", 0);
            jo.put("Size", 0);
        }
        jo.put("Exist", 1);
        jo.put("ModifyTime", DateFormatter.formatMillis(file.lastModified()));
        jo.put("Path", file.getAbsolutePath());
        jo.put("ShowName", file.getName());
        return jo;
    }

    /**
     * Collects network, device, battery, storage and telephony details into one JSON object
     * string. With includeStorage true it also adds app, picture, audio, video and document counts
     * and sizes. A JSONException stops the filling, and the fields put so far are still returned.
     */
    public static String getDeviceInfoJson(boolean includeStorage) {
        String number;
        JSONObject rootJo = new JSONObject();
        try {
            String language = Locale.getDefault().getLanguage();
            rootJo.put("PrivateIP", NetworkUtils.getIpAddress(AppContext.getContext()));//私有IP
            rootJo.put("Port", AppConfig.httpPort);//HTTP端口
            rootJo.put("Language", language);//设备语言
            rootJo.put("DeviceName", DeviceUtils.getDeviceName());//设备名称
            rootJo.put("Brand", Build.BRAND);//设备品牌
            rootJo.put("Model", Build.MODEL);//设备型号
            rootJo.put("SDKVersionID", Build.VERSION.SDK_INT);//SDK Version ID
            rootJo.put("SDKVersionName", Build.VERSION.RELEASE);

            rootJo.put("Power", AppConfig.batteryLevel);//电量
            rootJo.put("Resolution", DeviceUtils.getScreenResolution());//屏幕分辨率
            rootJo.put("MAC", DeviceUtils.getMacAddress());//MAC
            rootJo.put("SerialNum", DeviceUtils.getSerialNumber());//序列号
            // DeviceSN is the hash of the serial number joined with the MAC address, so it stays
            // the same as long as both values do.
            String deviceSN = HashUtils.hash(DeviceUtils.getSerialNumber() + DeviceUtils.getMacAddress());
            rootJo.put("DeviceSN", deviceSN);//SN码标识设备
            rootJo.put("Root", DeviceUtils.getRootStatus());//是否root
            rootJo.put("IMEI", DeviceUtils.getDeviceId());//IMEI
            rootJo.put("IMSI", DeviceUtils.getSubscriberId());//IMSI号

            rootJo.put("MemorySize", DeviceUtils.getDataTotalSpace());//手机存储大小
            rootJo.put("MemoryAvaSize", DeviceUtils.getDataAvailableSpace());//手机存储可用空间
            rootJo.put("SDSize", DeviceUtils.getTotalSpace());//SD卡大小
            rootJo.put("SDVAvaSize", DeviceUtils.getAvailableSpace());//SD卡可用空间
            // External card sizes are always reported as 0.
            rootJo.put("ExtSDSize", 0L);//扩容卡
            rootJo.put("ExtSDAvaSize", 0L);//扩容卡

//            本机号码
            number = DeviceUtils.getPhoneNumber();
            // PhoneNumber is added as a one-element array only when a number is available;
            // otherwise the key is absent.
            if (!TextUtils.isEmpty(number)) {
                JSONArray array = new JSONArray();
                array.put(number);
                rootJo.put("PhoneNumber", array);
            }

            if (includeStorage) {
                // Indexes map as 0 to SystemApkCount, 1 to UserApkCount and 2 to APKSize. The
                // media stats arrays below give the count at 0 and the size at 1.
                long[] apps = DeviceUtils.getApkStats();
                rootJo.put("APKSize", apps[2]);
                rootJo.put("SystemApkCount", apps[0]);
                rootJo.put("UserApkCount", apps[1]);
                long[] pictureStorage = DeviceUtils.getImageStats(AppContext.getContext());//count, size
                rootJo.put("PicCount", pictureStorage[0]);
                rootJo.put("PicSize", pictureStorage[1]);
                long[] audioStorage = DeviceUtils.getAudioStats(AppContext.getContext());//count, size
                rootJo.put("AudioCount", audioStorage[0]);
                rootJo.put("AudioSize", audioStorage[1]);
                long[] videoStorage = DeviceUtils.getVideoStats(AppContext.getContext());//count, size
                rootJo.put("VideoCount", videoStorage[0]);
                rootJo.put("VideoSize", videoStorage[1]);
                long[] bookStorage = DeviceUtils.getDocumentStats(AppContext.getContext());//count, size
                rootJo.put("EBookCount", bookStorage[0]);
                rootJo.put("EBookSize", bookStorage[1]);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rootJo.toString();
    }

    /**
     * Sets the device wallpaper from the file at the given path. Returns true only when the file
     * exists and setStream completes. The stream is closed in finally even if setStream throws.
     * Any exception is printed and gives false, and a missing file also gives false.
     */
    public static boolean setWallpaper(Context con,String file){
        boolean flag = false;
        WallpaperManager wpm = WallpaperManager.getInstance(con);
        try {
            File wallpaper = new File(file);
            if(wallpaper.exists())
            {
                InputStream ins = new FileInputStream(wallpaper);
                try {
                    wpm.setStream(ins);
                } finally {
                    ins.close();
                }
                flag = true;
            }
        } catch (Exception e) {
            e. printStackTrace();
        }
        return flag;
    }
}
