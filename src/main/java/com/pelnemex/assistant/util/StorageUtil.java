/*
 * Works out the storage root once when the class loads and keeps the app's folder paths as static
 * strings derived from it. The static block picks the root, creates DCIM and DCIM/Camera, and sets
 * the app files, logs and cache paths. init must then succeed before appRoot and its ten subfolder
 * paths are set. The class also lists a directory with folders first and reports total and free
 * space.
 */
package com.pelnemex.assistant.util;

import android.text.TextUtils;
import android.util.Log;

import com.pelnemex.common.storage.StoragePaths;
import com.pelnemex.assistant.AppContext;
import com.pelnemex.assistant.device.DeviceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class StorageUtil {
    /**
     * The name of the app folder that initAppSavePath creates under the storage root.
     */
    private static final String ROOT = "phonemanager";

    public static String appRoot;//保存app数据的主目录
    public static String ringDir;//保存铃声的目录
    public static String docDir;//保存document的目录
    public static String musicDir;//保存music的目录
    public static String videoDir;//保存video的目录
    public static String fileDir;//保存File的目录
    public static String ebookDir;//保存Ebook的目录
    public static String xphoneDir;//保存Xphone的文件
    public static String dcimDir;//保存DCIM的根目录
    public static String cameraDir;//保存DCIM\camera的目录
    public static String recordingsDir;//保存Recordings的目录
    public static String configDir;//保存config的目录
    public static String screenShotDir;//保存ScreenShot的目录

    public static String filesDir;//应用的文件目录
    public static String logsDir;//保存log的目录

    public static String storageRoot;//存储的根目录
    public static String cacheDir;//缩略图、图标的缓存目录


    static {
        // 取出存储根目录
        storageRoot = StoragePaths.getStorageRoot();
        // 如是空，再取出第一个挂载点
        if (TextUtils.isEmpty(storageRoot) && StoragePaths.getMountPoints().size() > 0) {
            // Example: an empty root with the mounts /storage/emulated/0 and /storage/sdcard1
            // picks /storage/emulated/0.
            storageRoot = StoragePaths.getMountPoints().get(0);
        }
        // 如仍是空，取默认存储目录
        if (TextUtils.isEmpty(storageRoot)) {
            storageRoot = StoragePaths.getDefaultStorageDir(AppContext.getContext()).getAbsolutePath();
        }

        dcimDir = storageRoot + File.separator + "DCIM";
        cameraDir = dcimDir + File.separator + "Camera";

        // The results are ignored, so a root without write access does not stop class loading.
        ensureDir(dcimDir);
        ensureDir(cameraDir);

        filesDir = StoragePaths.getAppFilesDir(AppContext.getContext()).getAbsolutePath();
        logsDir = StoragePaths.getAppFilesDir(AppContext.getContext(), "Logs").getAbsolutePath();
        // The app context must be set before this class is first used, because its cache dir is
        // read here while the class loads.
        cacheDir = AppContext.getContext().getCacheDir().getAbsolutePath();
    }

    /**
     * Lays out the app's folders under the storage root.
     */
    public static boolean init() {
        // Uses the root chosen when the class loaded, and returns false if that root is missing or
        // not writable.
        return initAppSavePath(storageRoot);
    }

    public static List<String> getStoragePaths() {
        return StoragePaths.getMountPoints();
    }

    /**
     * {total, free} bytes of all storage paths.
     */
    public static long[] getStorageSizes() {
        // The sizes come from DeviceUtils in the device package, not the DeviceUtils in this
        // package.
        return new long[]{DeviceUtils.getTotalSpace(), DeviceUtils.getAvailableSpace()};
    }

    public static boolean initAppSavePath(String root) {
        File f = new File(root);
        // On failure the folder fields keep their old values, which are null before the first
        // success.
        if (!f.exists() || !f.canWrite()) {
            Log.d("StorageUtil", "initAppSavePath fail : " + root + ", exists: " + f.exists() + ", canWrite: " + f.canWrite());
            return false;
        }
        // Example: the root /storage/emulated/0 gives appRoot /storage/emulated/0/phonemanager and
        // ringDir /storage/emulated/0/phonemanager/Ring.
        appRoot = root + File.separator + ROOT;
        ringDir = appRoot + File.separator + "Ring";
        musicDir = appRoot + File.separator + "Music";
        videoDir = appRoot + File.separator + "Video";
        docDir = appRoot + File.separator + "Doc";
        fileDir = appRoot + File.separator + "File";
        ebookDir = appRoot + File.separator + "Ebook";
        xphoneDir = appRoot + File.separator + "Xphone";
        recordingsDir = appRoot + File.separator + "Recordings";
        configDir = appRoot + File.separator + "config";
        screenShotDir = appRoot + File.separator + "ScreenShot";

        // The result of each ensureDir is not checked, so true means all ten calls finished; only
        // a thrown exception returns false.
        try {
            ensureDir(ringDir);
            ensureDir(musicDir);
            ensureDir(videoDir);
            ensureDir(docDir);
            ensureDir(fileDir);
            ensureDir(ebookDir);
            ensureDir(xphoneDir);
            ensureDir(recordingsDir);
            ensureDir(configDir);
            ensureDir(screenShotDir);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean ensureDir(String dirPath) {
        File file = new File(dirPath);
        if (!file.exists()) {
            // mkdirs also creates missing parents, and its return value is not needed because
            // existence is tested again below.
            file.mkdirs();
        }
        if (file.exists() && file.canWrite()) {
            return true;
        }
        return false;
    }

    /**
     * 列出目录内容，文件夹在前，文件在后，各自按名称排序
     */
    public static File[] listSortedFiles(String filepath) {
        File file = new File(filepath);
        // Null means the path is missing, is not a directory, is empty or cannot be read, so
        // callers cannot tell these cases apart.
        if (!file.exists() || !file.isDirectory()) {
            return null;
        }
        File[] docfs = file.listFiles();
        if (docfs != null && docfs.length > 0) {
            List<File> dirs = new ArrayList<>();
            List<File> files = new ArrayList<>();

            for (int i = 0; i < docfs.length; i++) {
                if (docfs[i].isDirectory()) {
                    dirs.add(docfs[i]);
                } else {
                    files.add(docfs[i]);
                }
            }
            sortFilesByName(dirs);
            sortFilesByName(files);

            dirs.addAll(files);
            // The combined list has the same length as docfs, so toArray fills that array in place
            // with folders first.
            dirs.toArray(docfs);
            return docfs;
        }
        return null;
    }

    private static void sortFilesByName(List<File> files) {
        if (files != null) {
            Collections.sort(files, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByName((File) o1, (File) o2);
                }

                public int compareByName(File o1, File o2) {
                    // Names are compared in lower case using the default locale, so Alpha, beta
                    // and Gamma sort in that order whatever their case.
                    return o1.getName().toLowerCase(Locale.getDefault())
                            .compareTo(o2.getName().toLowerCase(Locale.getDefault()));
                }
            });
        }
    }
}
