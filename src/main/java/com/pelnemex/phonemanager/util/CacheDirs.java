package com.pelnemex.phonemanager.util;

import android.os.Environment;

import com.device.data.model.FileEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's folders on the shared storage (logs, caches, config, downloaded APKs) and the file
 * helpers that work on them.
 */
public class CacheDirs {
    /**
     * The default save root, shown in the settings when the user chose none.
     */
    public static final String DEFAULT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "PhoneManager";
    public static String rootPath = DEFAULT_PATH;
    public static String cacheDir = rootPath + File.separator + "cache";
    public static String configDir = rootPath + File.separator + "config";
    public static String thumbnailDir = cacheDir + File.separator + "thumbnail";
    public static final String APK_DIR = rootPath + File.separator + "apk";

    public static boolean createDir(String dir) {
        File file = new File(dir);
        return file.isDirectory() || file.mkdirs();
    }

    /**
     * Deletes the file when it was last modified more than maxAge ms ago.
     */
    public static void deleteExpiredFile(String path, long maxAge) {
        File file = new File(path);
        if (file.exists() && System.currentTimeMillis() - file.lastModified() > maxAge) {
            file.delete();
        }
    }

    /**
     * Creates the folder and deletes the files in it that are older than maxAge ms.
     */
    public static void initDir(String dir, long maxAge) {
        createDir(dir);
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    deleteExpiredFile(file.getAbsolutePath(), maxAge);
                }
            }
        }
    }

    /**
     * Copies the file into targetDir under its own name; returns the new path, or null on failure.
     */
    public static String copyFile(String srcPath, String targetDir) {
        File src = new File(srcPath);
        if (!src.isFile() || !createDir(targetDir)) {
            return null;
        }
        File target = new File(targetDir, src.getName());
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            target.delete();
            return null;
        }
        return target.getAbsolutePath();
    }

    /**
     * Lists a folder, folders first, each part by name (case ignored).
     *
     * @param dirsOnly   leave out plain files
     * @param hideHidden leave out names that start with a dot
     */
    public static List<FileEntry> listFileItems(File dir, boolean dirsOnly, boolean hideHidden) {
        List<FileEntry> dirs = new ArrayList<>();
        List<FileEntry> files = new ArrayList<>();
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if ((hideHidden && child.getName().startsWith(".")) || (dirsOnly && !child.isDirectory())) {
                    continue;
                }
                FileEntry item = FileEntry.fromFile(child);
                if (item != null) {
                    (child.isDirectory() ? dirs : files).add(item);
                }
            }
        }
        Collections.sort(dirs, (a, b) -> a.showName.compareToIgnoreCase(b.showName));
        Collections.sort(files, (a, b) -> a.showName.compareToIgnoreCase(b.showName));
        dirs.addAll(files);
        return dirs;
    }
}
