/*
 * Turns JSON request bodies from a connected client into JSON or short status strings, each static
 * method parsing its own fields with optString/optInt so absent keys fall back to "" or 0. The
 * connect step records host name and mode in EventDispatcher and triggers a layout switch before
 * returning device info. The media methods delegate listing to MediaJsonBuilder and mostly turn an
 * empty JSON array "[]" into an empty string. The file methods act on the given path directly and
 * report the outcome as a "Result" code or a bare "1", "2" or "401" string.
 */
package com.pelnemex.assistant.iJetty.files;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pelnemex.assistant.AppContext;
import com.pelnemex.assistant.device.DeviceUtils;
import com.pelnemex.assistant.event.EventDispatcher;
import com.pelnemex.assistant.iJetty.contact.MediaJsonBuilder;
import com.pelnemex.assistant.model.StorageEntry;
import com.pelnemex.common.file.FileOperations;
import com.pelnemex.common.log.Logger;

public class ApiRequestHandler {

    /**
     * Handles the handshake. GetMoreDetail equal to 1 asks MediaJsonBuilder for the fuller device
     * info; any other value, including a missing key (0), gives the short form.
     */
    public static String connect(String jsText) throws Exception {
        JSONObject requestJson = new JSONObject(jsText);

        String hostName = requestJson.optString("HostName");
        int connectMode = requestJson.optInt("ConnectMode");
        int getMoreInfo = requestJson.optInt("GetMoreDetail");

        Logger.info("ProcessFileHttpRequest Connected HostName : " + hostName + ", ConnectMode : " + connectMode);
        EventDispatcher.getInstance().setConnected(true);

        // Host and mode are stored before the layout switch is dispatched, so listeners of
        // SWITCH_CONNECT_LAYOUT see the new values. HeartBeatManager.reconnectIfTimedOut later
        // reads them back to decide whether to dispatch the switch again.
        EventDispatcher.getInstance().setHostName(hostName);
        EventDispatcher.getInstance().setConnectMode(connectMode);

        //更换界面
        EventDispatcher.getInstance().dispatch("SWITCH_CONNECT_LAYOUT", null);

        String json = MediaJsonBuilder.getDeviceInfoJson(getMoreInfo == 1);

        Logger.info("getDeviceInfo json:" + json);
        return json;
    }

    public static String getAppList(int type,HttpServletResponse resp) throws JSONException {
        // Delegates to MediaJsonBuilder.getAppListJson with its flag fixed to false.
        return MediaJsonBuilder.getAppListJson(false);
    }

    /**
     * Looks up the package named by PackageName and returns {"Result": sourceDir}, the path of its
     * installed APK. getPackageInfo throws NameNotFoundException for an unknown name, so that case
     * surfaces as an exception, not as an empty object.
     */
    public static String getPackageSourceDir(String jsText) throws PackageManager.NameNotFoundException, JSONException {
        JSONObject requestJson = new JSONObject(jsText);
        String packageName = requestJson.optString("PackageName");
        Context context = AppContext.getContext();
        PackageInfo appPackageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
        JSONObject jsonObject = new JSONObject();
        if (appPackageInfo != null) {
            jsonObject.put("Result", appPackageInfo.applicationInfo.sourceDir);
        }
        return jsonObject.toString();
    }

    public static String getAppSourceDir(String jsText) throws IOException, JSONException, PackageManager.NameNotFoundException {
        JSONObject requestJson = new JSONObject(jsText);
        // Unlike getPackageSourceDir, this uses getString, so a missing "Package" key throws
        // JSONException; the source path is returned bare rather than wrapped in JSON.
        String packagename = requestJson.getString("Package");
        Context context = AppContext.getContext();
        ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packagename, 0);
        if (applicationInfo != null)
            return applicationInfo.sourceDir;
        return "";
    }

    /**
     * 卸载传过来的应用程序
     */
    public static String uninstallPackage(String jsText) throws JSONException {
        JSONObject requestJson = new JSONObject(jsText);
        String packageName = requestJson.optString("Package");
        // Result is 1 whenever DeviceUtils.uninstallApp returns without throwing; its outcome is
        // not inspected here.
        DeviceUtils.uninstallApp(AppContext.getContext(), packageName);
        JSONObject object = new JSONObject();
        object.put("Result", 1);
        return object.toString();
    }

    public static String getMusicAlbums() throws JSONException {
        String json = MediaJsonBuilder.getMusicAlbumsJson();
        // An empty album array is sent as an empty string, as the other media listing methods here
        // also do, so the client can test for no data.
        if ("[]".equals(json))
            return "";
        return json;
    }

    public static String getAudioPage(HttpServletResponse resp, String jsText) throws Exception {
        JSONObject requestData = new JSONObject(jsText);
        String json;
        // Pages hold 100 items: Page 2 gives offset 200 and count 100. When iMusic is 1 the plain
        // audio list is used; any other value, including absent, uses getAudioPageJson.
        int page = requestData.optInt("Page");
        int iMusic = requestData.optInt("iMusic");

        // Ringtones are included when SystemRingtone is absent; a value of 0 excludes them. The
        // negated flag is what getAudioPageJson receives.
        boolean includeSystemRingtones = true;
        if (requestData.has("SystemRingtone")) {
            includeSystemRingtones = requestData.getInt("SystemRingtone") != 0;
        }
        if (iMusic == 1) {
            json = MediaJsonBuilder.getAudioListJson(page * 100, 100);
            if ("[]".equals(json)) {
                json = "";
            }
        } else {
            json = MediaJsonBuilder.getAudioPageJson(page * 100, 100, !includeSystemRingtones);
            if ("[]".equals(json)) {
                json = "";
            }
        }
        return json;
    }

    public static String getRecordingsPage(String jsText, HttpServletResponse resp) throws JSONException, IOException {
        JSONObject requestData = new JSONObject(jsText);
        int page = requestData.optInt("Page");
        // Page is passed through unscaled, unlike the other pagers, and an empty "[]" result is
        // returned as is.
        return MediaJsonBuilder.getAmrRecordsJson(page);
    }

    public static String setRingtone(String jsonText) throws IOException, JSONException {
        JSONObject jsonObject = new JSONObject();
        // Everything sits in the try block, so any failure, such as a missing or non-numeric ID,
        // yields Result 0 instead of an exception.
        try {
            Logger.debug(TAG, "setRing: " + jsonText);
            JSONObject requestData = new JSONObject(jsonText);
            String id = requestData.optString("ID");
            int type = requestData.optInt("Type");
            // The "ex_" and "in_" prefixes are stripped before parsing: "ex_42" becomes 42. Result
            // mirrors the boolean from DeviceUtils.setRingtone.
            boolean result = DeviceUtils.setRingtone(type, Integer.valueOf(id.replace("ex_", "").replace("in_", "")));
            if (result) {
                jsonObject.put("Result", 1);
            } else {
                jsonObject.put("Result", 0);
            }
        } catch (Exception e) {
            jsonObject.put("Result", 0);
            Logger.error(e, "setRing");
        }
        return jsonObject.toString();
    }

    public static String getPhotoAlbums() throws JSONException {
        String json = MediaJsonBuilder.getPhotoAlbumsJson();
        if ("[]".equals(json)) {
            return "";
        }
        return json;
    }

    public static String getVideoPage(String jsText, HttpServletResponse resp) throws JSONException, IOException {
        String json;
        // Video pages hold 40 items: Page 3 starts at offset 120.
        final int PAGE_SIZE = 40;
        JSONObject requestData = new JSONObject(jsText);
        int page;
        page = requestData.optInt("Page");

        json = MediaJsonBuilder.getVideoListJson(page * PAGE_SIZE, PAGE_SIZE);
        if ("[]".equals(json)) {
            json = "";
        }

        return json;
    }

    public static String getVideoAlbums() throws JSONException {
        String json = MediaJsonBuilder.getVideoAlbumsJson();
        if ("[]".equals(json)) {
            return "";
        }
        return json;
    }

    public static String getPhotoPage(String jsText, HttpServletResponse resp) throws JSONException, IOException {
        // Photo pages hold 500 items within the album given by AlbumID: Page 1 starts at offset
        // 500.
        final int PAGE_SIZE = 500;
        JSONObject requestData = new JSONObject(jsText);
        String albumId = requestData.optString("AlbumID");
        int page = requestData.optInt("Page");

        String json;
        json = MediaJsonBuilder.getPhotoListJson(albumId, page * PAGE_SIZE, PAGE_SIZE);
        if ("[]".equals(json)) {
            json = "";
        }
        return json;
    }

    public static String setWallpaper(String jsText) throws IOException, JSONException {
        JSONObject requestJson = new JSONObject(jsText);
        String path = requestJson.optString("Path");
        JSONObject json = new JSONObject();
        // The && short-circuits, so an empty or missing Path returns Result 0 without calling
        // setWallpaper.
        if (!TextUtils.isEmpty(path) &&
                MediaJsonBuilder.setWallpaper(AppContext.getContext(), path)) {
            json.put("Result", 1);
            return json.toString();
        }
        json.put("Result", 0);
        return json.toString();
    }

    public static String getDocAlbums() throws JSONException {
        String json = MediaJsonBuilder.getDocAlbumsJson();
        if ("[]".equals(json))
            return "";
        return json;
    }

    public static String getDocList(String jsText, HttpServletResponse resp) throws JSONException, IOException {
        String json;
        JSONObject requestData = new JSONObject(jsText);
        String albumId = requestData.optString("AlbumID");
        Log.d(TAG, "AlbumID : " + albumId);
        int page = requestData.optInt("Page");

        // Documents come back as one unpaged list, so any page after 0 returns empty and ends the
        // client's paging.
        if (page > 0) {
            return "";
        }
        json = MediaJsonBuilder.getDocListJson(albumId);
        if ("[]".equals(json)) {
            json = "";
        }
        return json;
    }

    public static String listDirectory(String jsText, HttpServletResponse resp) throws Exception {
        JSONObject requestJson = new JSONObject(jsText);
        String path = requestJson.optString("Path");
        int deep = requestJson.optInt("Deep");

        return MediaJsonBuilder.getFileListJson(path);
    }

    public static String getStorageRoots() throws JSONException {
        List<StorageEntry> list = MediaJsonBuilder.getStorageRoots();
        JSONArray jsonArray = new JSONArray();
        // Each storage root becomes {ShowName: type, RootDir: path, RootDirectoryType: ""}. With
        // no roots the result is "[]", not an empty string.
        for (int i = 0; i < list.size(); i++) {
            JSONObject obj = new JSONObject();
            obj.put("ShowName", list.get(i).type);
            obj.put("RootDir", list.get(i).path);
            obj.put("RootDirectoryType", "");
            jsonArray.put(obj);
        }
        return jsonArray.toString();
    }

    public static String getFileInfo(String jsText) throws Exception {
        JSONObject requestJson = new JSONObject(jsText);
        String filePath = requestJson.optString("Path");
        return MediaJsonBuilder.fileToJson(new File(filePath)).toString();
    }

    public static String getPathType(String jsText) throws IOException, JSONException {
        JSONObject requestJson = new JSONObject(jsText);
        JSONObject json = new JSONObject();
        String path = requestJson.optString("Path");
        File file = new File(path);
        // Result codes: 0 when the path does not exist, 1 for a regular file, 2 for anything else
        // that exists, such as a directory.
        if (!file.exists()) {
            //路径不存在
            json.put("Result", 0);
            return json.toString();
        } else {
            if (file.isFile()) {
                //路径是文件
                json.put("Result", 1);
                return json.toString();
            } else {
                //路径是一个文件夹
                json.put("Result", 2);
                return json.toString();
            }
        }
    }

    /**
     * Returns "1" when the directory already exists or was created. It returns "2" when the path
     * is an existing file or creation failed. It returns "401" when a storage permission is still
     * needed, after starting a permission request for that path.
     */
    public static String createDirectory(String jsText) throws IOException, JSONException {
        String json;
        JSONObject requestJson = new JSONObject(jsText);
        String path = requestJson.optString("Path");
        File dir = new File(path);
        if (dir.exists()) {
            if (dir.isDirectory()) {
                json = "1";
            } else {
                json = "2";
            }
        } else {
            boolean isSuccess = false;
            boolean created = dir.mkdirs();
            // The permission fallback is tried only when mkdirs failed, permission handling
            // applies, and the path is restricted. Any other mkdirs failure returns "2".
            if (!created) {
                if (FileOperations.needsPermission()) {
                    if (FileOperations.isRestrictedPath(dir.getAbsolutePath())) {
                        if (FileOperations.hasPermission()) {
                            isSuccess = FileOperations.createDirWithPermission(AppContext.getContext(), dir.getAbsoluteFile());
                        } else {
                            FileOperations.requestPermission(dir.getAbsolutePath());
                            return "401";
                        }
                    }
                }
                if (!isSuccess) {
                    return "2";
                }
            } else {
                isSuccess = true;
            }
            if (isSuccess || created) {
                json = "1";
            } else {
                json = "2";
            }
        }
        return json;
    }

    /**
     * Returns "1" when DeviceUtils deleted the file and synced the media database. It returns
     * "401" for a restricted path while permission is missing, after raising a request. In every
     * other case, including an empty Path or a failed delete with permission already held, it
     * returns "2".
     */
    public static String deleteFile(String jsText) throws IOException, JSONException {
        String json;
        JSONObject requestJson = new JSONObject(jsText);
        String path = requestJson.optString("Path");
        boolean isSuccess = false;
        if (!TextUtils.isEmpty(path)) {
            boolean deleted = DeviceUtils.deleteFileAndSyncDb(AppContext.getContext(), path);
            if (deleted) {
                isSuccess = true;
            } else {
                if (FileOperations.needsPermission()) {
                    if (FileOperations.isRestrictedPath(path)) {
                        if (FileOperations.hasPermission()) {
                        } else {
                            FileOperations.requestPermission(path);
                            return "401";
                        }
                    }
                }
            }
        }
        if (isSuccess) {
            json = "1";
        } else {
            json = "2";
        }
        return json;
    }

    public static String searchDocuments(String jsText) throws Exception {
        JSONObject requestJson = new JSONObject(jsText);
        String docId = requestJson.optString("ID");
        // The ID is passed straight to MediaJsonBuilder's document search.
        return MediaJsonBuilder.getDocumentSearchJson(docId);
    }

    /**
     * Log tag used by setRingtone and getDocList.
     */
    final static String TAG = "ProcessFileHttpRequest";
}
