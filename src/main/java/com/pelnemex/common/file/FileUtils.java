package com.pelnemex.common.file;

import java.io.File;
import java.security.MessageDigest;

/**
 * Path and file-name helpers.
 */
public class FileUtils {
    /** True when java.io can write there: the path, or else its nearest existing parent, is writable. */
    public static boolean isDirectlyWritable(String path) {
        File file = new File(path);
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        return file != null && file.canWrite();
    }

    public static String joinPath(String dir, String name) {
        if (dir.endsWith(File.separator)) {
            return dir + name;
        }
        return dir + File.separator + name;
    }

    /** A relative path with "/" separators, without empty, "." and ".." parts. */
    public static String normalizePath(String relative) {
        StringBuilder sb = new StringBuilder();
        for (String part : relative.replace('\\', '/').split("/")) {
            if (part.isEmpty() || ".".equals(part) || "..".equals(part)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(part);
        }
        return sb.toString();
    }

    /** The last part of a path ("/" or "\" separated). */
    public static String getFileName(String path) {
        int cut = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(cut + 1);
    }

    /** A file name without its extension. */
    public static String getTitle(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The path itself when free, else "name (n).ext" with the first free n from 1. */
    public static String getUniqueFilePath(File file) {
        if (!file.exists()) {
            return file.getAbsolutePath();
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String title = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int n = 1; ; n++) {
            File candidate = new File(file.getParentFile(), title + " (" + n + ")" + ext);
            if (!candidate.exists()) {
                return candidate.getAbsolutePath();
            }
        }
    }

    public static String getAvailablePath(File file) {
        return getUniqueFilePath(file);
    }

    /** A name that a file may be listed and handled under (not empty, not "." or ".."). */
    public static boolean isValidPath(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        String name = new File(path).getName();
        return !name.isEmpty() && !".".equals(name) && !"..".equals(name);
    }

    /** The absolute path, without a trailing separator. */
    public static String toDirPath(File file) {
        return file.getAbsolutePath();
    }

    /**
     * The cache file for a key at a size: dir/md5(key_width_height).png. With mkdirs the folder is
     * made when missing.
     */
    public static String buildCachePath(String key, String width, String height, String dir, boolean mkdirs) {
        if (mkdirs) {
            new File(dir).mkdirs();
        }
        return dir + File.separator + md5(key + "_" + width + "_" + height) + ".png";
    }

    /** The thumbnail cache file of a file; a changed file (other size or date) gets another one. */
    public static String getThumbPath(String path, String width, String height, String dir, boolean mkdirs) {
        File file = new File(path);
        return buildCachePath(path + "_" + file.length() + "_" + file.lastModified(), width, height, dir, mkdirs);
    }

    /** The thumbnail cache file of a media-store id. */
    public static String getMediaThumbPath(String id, String width, String height, String dir, boolean mkdirs) {
        return buildCachePath("media_" + id, width, height, dir, mkdirs);
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }
}
