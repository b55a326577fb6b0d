package com.pelnemex.common.file;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.pelnemex.common.log.Logger;

/**
 * Tells the media store about added, changed or removed files through MediaScannerConnection.
 */
public class MediaScanner {
    /**
     * @param removed the files are gone: the scan drops their media-store rows
     */
    public static void scanFiles(Context context, String[] paths, boolean removed) {
        if (paths == null || paths.length == 0) {
            return;
        }
        Logger.debug("MediaScanner scan " + paths.length + " file(s), removed: " + removed);
        MediaScannerConnection.scanFile(context.getApplicationContext(), paths, null, null);
    }

    public static void scan(Context context, String[] paths, boolean removed) {
        scanFiles(context, paths, removed);
    }
}
