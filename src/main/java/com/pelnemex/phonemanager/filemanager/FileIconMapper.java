/*
 * Maps a file to a drawable icon and a small integer type code by its lower-cased extension, using
 * two lookup tables filled once in a static initializer. Directories short-circuit to the folder
 * icon and type 1. Anything whose extension is not registered gets the unknown icon and type 0.
 */
package com.pelnemex.phonemanager.filemanager;

import com.pelnemex.phone.manager.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件文件夹图标的映射关系
 */
public class FileIconMapper {

    //图片
    private static final String[] imageExtensions = new String[] {".jpg", ".jpeg", ".gif", ".png", ".bmp", ".wbmp"};

    //音频
    private static final String[] audioExtensions = new String[] {".mp3", ".wav", ".ape", ".ogg", ".midi", ".wma", ".aac", ".m4p", ".m4a", ".amr", ".flac"};

    //视频
    private static final String[] videoExtensions = new String[] {".mp4", ".avi", ".rmvb", ".rm", ".asf", ".mkv", ".3gp", ".mov", ".flv", ".divx",
            ".navi", ".mpg", ".mpeg", ".mpe", ".wmv", ".m4v", ".3gpp", ".3g2", ".3gpp2"};

    private static final String[] docExtensions = new String[] {".doc", ".docx"};

    private static final String[] pptExtensions = new String[] {".ppt", ".pptx"};

    private static final String[] excelExtensions = new String[] {".xls", ".xlsx"};

    private static final String[] pdfExtensions = new String[] {".pdf"};

    private static final String[] textExtensions = new String[] {".txt"};

    // 压缩文件
    private static final String[] archiveExtensions = new String[] {".zip", ".rar", ".7z", ".gz"};

    // Android 应用 安装包
    private static final String[] apkExtensions = new String[] {".apk"};

    /**
     * Keys include the leading dot and are lower case, matching the suffix that iconForName and
     * typeForName extract.
     */
    private static Map<String, Integer> iconIds = new HashMap<String, Integer>();
    private static Map<String, Integer> typeIds = new HashMap<String, Integer>();

    static {
        // Type codes 2 to 11 come from these calls. No extension appears in two lists; if one did,
        // the later registration would overwrite the earlier one in both maps.
        register(docExtensions, 5, R.mipmap.storage_w_df);    // Word
        register(pptExtensions, 6, R.mipmap.storage_p_df);    // PPT
        register(excelExtensions, 7, R.mipmap.storage_x_df);  // Excel
        register(textExtensions, 9, R.mipmap.storage_t_df);   // Text
        register(pdfExtensions, 8, R.mipmap.storage_f_df);    // PDF
        register(archiveExtensions, 11, R.mipmap.storage_z_df); // 压缩文件
        register(apkExtensions, 10, R.mipmap.storage_a_df);   // APK 应用
        register(imageExtensions, 2, R.mipmap.album_df);      // 图片
        register(audioExtensions, 3, R.mipmap.music_df);      // 音频
        register(videoExtensions, 4, R.mipmap.video_df);      // 视频
    }

    private static void register(String[] extensions, int type, int icon) {
        if (extensions != null) {
            for (String ext : extensions) {
                typeIds.put(ext.toLowerCase(), type);
                iconIds.put(ext.toLowerCase(), icon);
            }
        }
    }

    public static int getIcon(File file) {
        // Example: "Photo.JPG" becomes "photo.jpg", whose suffix ".jpg" finds album_df; "README"
        // has no dot and gets unknown_df.
        return file.isDirectory() ? R.mipmap.folder_df : iconForName(file.getName().toLowerCase());
    }

    public static int getType(File file) {
        return file.isDirectory() ? 1 : typeForName(file.getName().toLowerCase());
    }

    private static int iconForName(String name) {
        int icon;
        if (name.contains(".")) {
            name.substring(name.lastIndexOf("."));
            // The suffix runs from the last dot, so "backup.tar.gz" looks up ".gz". A dot-file
            // such as ".nomedia" is looked up whole and falls to the unknown icon.
            Integer id = iconIds.get(name.substring(name.lastIndexOf(".")));
            icon = id == null ? R.mipmap.unknown_df : id;
        } else {
            icon = R.mipmap.unknown_df;
        }
        return icon;
    }

    private static int typeForName(String name) {
        int type;
        if (name.contains(".")) {
            // Same suffix rule as iconForName: "song.MP3" yields 3, while a name ending in a dot
            // looks up "." and yields 0.
            Integer id = typeIds.get(name.substring(name.lastIndexOf(".")));
            type = id == null ? 0 : id;
        } else {
            type = 0;
        }
        return type;
    }
}
