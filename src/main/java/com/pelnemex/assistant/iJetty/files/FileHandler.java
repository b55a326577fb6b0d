/*
 * Serves HTTP requests whose JSON bodies ask for app icons, media thumbnails, file downloads or
 * file uploads on device storage. Icons and thumbnails are rendered once into a cache file keyed
 * by ID and width, and each request for them is answered from disk. An upload takes two dispatches
 * of uploadFile. The first builds a target path, writes the request body there, suspends the Jetty
 * continuation and asks the media scanner to index the file. The scan callback stores a JSON
 * result as the "results" attribute and resumes the request, and the second dispatch writes that
 * result back.
 */
package com.pelnemex.assistant.iJetty.files;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.pelnemex.common.StringUtils;
import com.pelnemex.common.bitmap.BitmapUtils;
import com.pelnemex.common.file.FileOperations;
import com.pelnemex.common.file.FileUtils;
import com.pelnemex.common.log.Logger;
import com.pelnemex.common.date.DateFormatter;
import com.pelnemex.assistant.AppContext;
import com.pelnemex.assistant.device.DeviceUtils;
import com.pelnemex.assistant.device.MediaLookup;
import com.pelnemex.assistant.util.StorageUtil;
import com.pelnemex.assistant.iJetty.contact.MediaJsonBuilder;
import com.media.library.data.provider.AudioQuery;
import com.media.library.data.query.DocQuery;
import com.media.library.data.provider.PhotoProvider;
import com.media.library.data.provider.VideoProvider;
import com.media.library.model.AlbumItem;
import com.media.library.model.AudioItem;
import com.device.data.model.FileEntry;
import com.media.library.model.PhotoItem;
import com.media.library.model.VideoItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.continuation.Continuation;
import org.eclipse.jetty.continuation.ContinuationSupport;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless helpers; the only shared state is the cache and storage directories read from
 * StorageUtil and the request attributes used across upload dispatches.
 */
public class FileHandler {
    /**
     * Streams a square PNG-style cached icon for the package in "PackageName" at "Width" pixels,
     * for example width 96 gives a 96x96 cache entry.
     */
    public static void sendAppIcon(int type, String body, HttpServletResponse resp) throws JSONException, IOException {
        JSONObject json = new JSONObject(body);
        String packageName = json.optString("PackageName");
        int size = json.optInt("Width");
        // Width is passed for both dimensions, so each package and size pair maps to one cache
        // file that later calls reuse without reloading the icon.
        String path = FileUtils.buildCachePath(packageName, "" + size, "" + size, StorageUtil.cacheDir, true);
        File f = new File(path);
        if (!f.exists()) {
            Bitmap bitmap = BitmapUtils.loadAppIcon(AppContext.getContext(), packageName, size, size);
            if (bitmap == null) {
                // A package with no loadable icon ends the method without writing anything to the
                // response.
                return;
            }
            // The icon is cached at quality 100, unlike thumbnails, which use 50.
            BitmapUtils.saveBitmap(bitmap, path, 100);
            // The bitmap is recycled only after it has been saved, since saveBitmap still reads
            // its pixels.
            bitmap.recycle();
        }
        ResponseWriter.writeFile(resp, new File(path));
    }

    /**
     * Sends a cached thumbnail for a photo, video or audio item, generating it on a cache miss
     * according to the numeric type.
     */
    public static void sendThumbnail(int type, String body, HttpServletResponse resp) throws JSONException, IOException {
        JSONObject json = new JSONObject(body);
        String id = json.optString("ID");
        // The ID must split on "_" into exactly two parts; for "x_42" the lookup ID becomes "42",
        // while the full "x_42" still forms the cache key.
        String ids[] = id.split("_");
        if (ids.length != 2) {
            ResponseWriter.sendBadRequest(resp);
            return;
        }
        id = ids[1];
        int size = json.optInt("Width");
        String path = json.optString("Path");
        String key = FileUtils.buildCachePath(json.optString("ID"), "" + size, "" + size, StorageUtil.cacheDir, true);
        File f = new File(key);
        // A cache hit skips all decoding, so a changed source file keeps its old thumbnail until
        // the cache file is removed.
        if (!f.exists()) {
            Bitmap bitmap;
            switch (type) {
                case 35:
                    // An explicit "Path" in the body wins; the media lookup by ID is only a
                    // fallback when it is empty.
                    if (TextUtils.isEmpty(path)) {
                        PhotoItem item = MediaLookup.findPhoto(id);
                        if (item != null) {
                            path = item.path;
                        }
                    }
                    if (!TextUtils.isEmpty(path)) {
                        bitmap = BitmapUtils.decodeFile(path, size, size);
                        if (bitmap != null) {
                            BitmapUtils.saveBitmap(bitmap, key, 50);
                            bitmap.recycle();
                        }
                    }
                    break;
                case 102:
                    if (TextUtils.isEmpty(path)) {
                        VideoItem item = MediaLookup.findVideo(id);
                        if (item != null) {
                            path = item.path;
                        }
                    }
                    if (!TextUtils.isEmpty(path)) {
                        bitmap = BitmapUtils.createVideoThumbnail(path, size, size, false);
                        if (bitmap != null) {
                            BitmapUtils.saveBitmap(bitmap, key, 50);
                            bitmap.recycle();
                        }
                    }
                    break;
                // Audio thumbnails come from the album art of the item's album, so "Path" is
                // ignored for this type.
                case 103:
                    AudioItem audioItem = MediaLookup.findAudio(id);
                    if (audioItem != null) {
                        bitmap = BitmapUtils.loadAlbumArt(AppContext.getContext(), audioItem.albumId, size, size);
                        if (bitmap != null) {
                            BitmapUtils.saveBitmap(bitmap, key, 50);
                            bitmap.recycle();
                        }
                    }
                    break;
            }
        }
        // The file is checked again because generation can fail silently or the type can match no
        // case; either way the client gets a not-found response.
        f = new File(key);
        if (f.exists()) {
            ResponseWriter.writeFile(resp, f);
        } else {
            ResponseWriter.sendNotFound(resp);
        }
    }

    /**
     * Sends the file named by "Path"; a file that is missing or unreadable is handed to the media scanner.
     */
    public static void downloadFile(String body, HttpServletRequest req, HttpServletResponse resp) throws JSONException, IOException {
        try {
            JSONObject json = new JSONObject(body);
            String path = json.optString("Path");
            File file = new File(path);

            if (file.exists() && file.canRead()) {
                try {
                    ResponseWriter.writeFile(resp, file);
                } catch (Exception e) {
                    Logger.warn("downloadFile e0 path:" + path);
                    Logger.warn("downloadFile e0 cause:" + e.getMessage());
                    // A failure during streaming becomes a plain text body, because headers may
                    // already have been sent by then.
                    ResponseWriter.writeBytes(resp, "Can't Read Error");
                }
            } else {
                Logger.warn("downloadFile not exists or can't read :" + path);
                // No response body is written in this branch; the scan only asks the system to
                // update its index for that path.
                MediaScannerConnection.scanFile(AppContext.getContext(), new String[]{path}, null, null);
            }
        } catch (Exception e) {
            Logger.warn("downloadFile e1:" + e.getMessage());
            // Malformed JSON or any other failure outside the streaming step ends as a bad
            // request.
            ResponseWriter.sendBadRequest(resp);
        }
    }

    /**
     * Called twice per upload: first with no "results" attribute to store and scan the file, then
     * again after the continuation resumes, when the attribute holds the scan result.
     */
    public static void uploadFile(final String body, final HttpServletRequest req, final HttpServletResponse resp) throws JSONException, IOException {
        Object o = req.getAttribute("results");
        if (o == null) {
            JSONObject json = new JSONObject(body);

            final int type = json.getInt("Type");
            // "Type" selects the target folder, and "AlbumID" refines it for photos and documents;
            // a missing "Type" throws before anything is written.
            String savPath = buildSavePath(type, json.getString("Path"), json.optString("AlbumID"));
            Logger.debug("uploadFile savPath:" + savPath);

            // a path that cannot be written directly needs document access granted first
            if (!FileUtils.isDirectlyWritable(savPath)
                    && FileOperations.isDocumentAccessSupported()
                    && FileOperations.needsDocumentAccess(savPath)
                    && !FileOperations.hasDocumentAccess()) {
                FileOperations.requestDocumentAccess(savPath);
                // The "401" text tells the client to retry once document access has been granted;
                // nothing is saved yet.
                ResponseWriter.writeBytes(resp, "401");
                return;
            }

            boolean saved;
            try {
                // An I/O failure and a short body both delete the partial file and answer "400",
                // so a failed upload leaves no file behind.
                saved = saveRequestBody(savPath, req);
            } catch (IOException e) {
                ResponseWriter.writeBytes(resp, "400");

                DeviceUtils.deleteFileByPath(AppContext.getContext(), savPath);
                return;
            }
            if (!saved) {
                DeviceUtils.deleteFileByPath(AppContext.getContext(), savPath);
                ResponseWriter.writeBytes(resp, "400");
                return;
            }
            // After this call the request is suspended, so no response is written in this
            // dispatch.
            scanUploadedFile(req, resp, savPath, type);
        }

        if (o != null) {//有结果返回
            ResponseWriter.writeBytes(resp, o.toString());
        }
    }

    /**
     * Must run on a request that can be suspended; the response is finished either by complete()
     * on a failed scan or by the redispatch that resume() triggers.
     */
    private static void scanUploadedFile(final HttpServletRequest req, final HttpServletResponse resp, final String savPath, final int type) throws JSONException {
        final Continuation continuation = ContinuationSupport.getContinuation(req);
        // The request waits at most 300 seconds for the scanner callback.
        continuation.setTimeout(300 * 1000);
        continuation.suspend();

        MediaScannerConnection.scanFile(AppContext.getContext(), new String[]{savPath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        JSONObject resuJson = null;
                        boolean isInternal = true;

                        // A null URI means the file was not indexed, so the bad request is sent
                        // here and the request is completed without a second dispatch.
                        if (uri == null) {
                            ResponseWriter.sendBadRequest(resp);
                            continuation.complete();
                        } else {
                            Logger.debug("fileUpload scan uri:" + uri.toString());
                            // The URI path tells whether the item sits in internal or external
                            // media storage, and the JSON builders receive that flag.
                            isInternal = uri.toString().contains("/internal/");
                            try {
                                switch (type) {
                                    case 1:
                                        resuJson = MediaJsonBuilder.fileToJson(new File(path));
                                        break;
                                    case 3: {
                                        PhotoItem item = new PhotoProvider(AppContext.getContext(), false).query(uri);
                                        if (item != null)
                                            resuJson = MediaJsonBuilder.photoItemToJson(item, isInternal);
                                    }
                                    break;
                                    case 4: {
                                        VideoItem item = new VideoProvider(AppContext.getContext(), false).query(uri);
                                        if (item != null)
                                            resuJson = MediaJsonBuilder.videoItemToJson(item, isInternal);
                                    }
                                    break;
                                    case 5:
                                    case 6:
                                    case 8: {
                                        AudioItem item = new AudioQuery(AppContext.getContext(), false).query(uri);
                                        if (item != null)
                                            resuJson = MediaJsonBuilder.audioItemToJson(item, isInternal);

                                        // Type 6 also marks the indexed item as a ringtone only
                                        // and makes it the default phone ringtone.
                                        if (type == 6) {
                                            ContentValues cv = new ContentValues();
                                            cv.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                                            cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
                                            cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                                            cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                                            cv.put(MediaStore.Audio.Media.IS_ALARM, false);

                                            int count = AppContext.getContext().getContentResolver().update(uri,
                                                    cv, null, null);
                                            RingtoneManager.setActualDefaultRingtoneUri(AppContext.getContext(), RingtoneManager.TYPE_RINGTONE, uri);
                                            Logger.debug("scanFileToDB modify ring :" + count);
                                        }
                                    }
                                    break;
                                    case 2: {
                                        FileEntry item = new DocQuery(AppContext.getContext(), false).query(uri);
                                        if (item != null)
                                            resuJson = MediaJsonBuilder.docItemToJson(item, isInternal);
                                    }
                                    break;
                                    // Type 7 scans the path a second time and returns {"Result":1}
                                    // in place of item details.
                                    case 7:
                                        MediaScannerConnection.scanFile(AppContext.getContext(), new String[]{path}, null, null);
                                        resuJson = new JSONObject();
                                        resuJson.put("Result", 1);
                                        break;
                                }
                            } catch (Exception e) {
                                Logger.error(e, "scanFileToDB ex");
                            }
                            String resuStr = resuJson == null ? "" : resuJson.toString();
                            continuation.setAttribute("results", resuStr);
                            Logger.debug("fileUpload results:" + resuStr);

                            // resume() is guarded so the callback does not resume a continuation
                            // that has already been resumed.
                            if (!continuation.isResumed()) {
                                continuation.resume();
                            }
                        }
                    }
                });
    }


    /**
     * Copies the request body to the path in 64 KB chunks and reports success only when the byte
     * count exactly matches the declared content length.
     */
    private static boolean saveRequestBody(String path, HttpServletRequest req) throws IOException {
        boolean isSuccess = false;
        File target = new File(path);
        OutputStream os;
        // Paths that cannot be written through a plain file stream go through FileOperations,
        // which relies on document access having been granted.
        if (FileUtils.isDirectlyWritable(target.getAbsolutePath())) {
            os = new FileOutputStream(target);
        } else {
            os = FileOperations.openOutputStream(AppContext.getContext(), target);
        }

        try {
            InputStream is = req.getInputStream();
            int size = req.getContentLength();
            int readLen = 0;
            byte[] buff = new byte[65536];
            while ((readLen = is.read(buff)) != -1) {
                // size counts down from the Content-Length; for 100000 bytes, reads of 65536 and
                // 34464 bring it to 0, while a stream that ends at 80000 leaves 20000 and fails.
                size -= readLen;
                os.write(buff, 0, readLen);
            }
            os.flush();

            // the whole declared body must have arrived
            if (size == 0) {
                isSuccess = true;
            }
        } finally {
            // The stream is closed even when reading throws, so the caller can then delete the
            // file.
            os.close();
        }

        return isSuccess;
    }

    /**
     * Maps the upload type to a target folder, creates missing parent folders and returns the path
     * produced by FileUtils.getAvailablePath for that file.
     */
    private static String buildSavePath(int type, String name, String albumID) {
        //为空就自动命名几个吧
        if (TextUtils.isEmpty(name)) {
            // A missing name is replaced with a timestamped one such as "..._20240101_120000"
            // built from the yyyyMMdd_HHmmss pattern.
            name = "AirMore_upload_file_"
                    + DateFormatter.format(System.currentTimeMillis(), "yyyyMMdd_HHmmss");
        }

        String savPath = null;
        switch (type) {
            case 1:
                // For type 1 the name is used as the whole path.
                savPath = name;
                break;
            case 5: {
                savPath = StorageUtil.musicDir + "/" + name;
                break;
            }
            case 6:
            case 8: {
                savPath = StorageUtil.ringDir + "/" + name;
                break;
            }
            case 3: {
                // the album's folder is looked up, reloading the albums once if it is not found
                if (albumID != null && StringUtils.isNumeric(albumID.replaceFirst("^-", ""))) {
                    PhotoProvider provider = new PhotoProvider(AppContext.getContext(), false);
                    AlbumItem item = provider.findAlbum(albumID);
                    if (item == null) {
                        provider.reloadAlbums(true);
                        item = provider.findAlbum(albumID);
                    }
                    if (item != null) {
                        savPath = item.path + "/" + name;
                    }
                }
                // Both a missing album and an ID that fails the check fall back to the camera
                // folder.
                if (savPath == null) {
                    savPath = StorageUtil.cameraDir + "/" + name;
                }
                break;
            }
            case 4: {
                savPath = StorageUtil.videoDir + "/" + name;
                break;
            }
            case 7: {
                savPath = StorageUtil.xphoneDir + "/" + name;
                break;
            }
            case 2: {
                // For documents a non-empty AlbumID acts as a subfolder name, so "novels" with
                // "a.txt" becomes ebookDir/novels/a.txt.
                if (TextUtils.isEmpty(albumID)) {
                    savPath = StorageUtil.ebookDir + "/" + name;
                } else {
                    savPath = StorageUtil.ebookDir + "/" + albumID + "/" + name;
                }
                break;
            }
            default: {
                //处理一下，有些是全路径
                if (name.contains("/")) {
                    savPath = name;
                } else {
                    savPath = StorageUtil.fileDir + "/" + name;
                }
                break;
            }
        }

        File file = new File(savPath);
        File parent = file.getParentFile();
        // mkdirs runs only when the parent is missing, so writing into an existing folder never
        // tries to create it.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }

        savPath = FileUtils.getAvailablePath(file);
        return savPath;
    }
}
