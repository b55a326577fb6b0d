package com.pelnemex.assistant;

import android.content.ContentValues;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * Test stand-in for the system media scanner: each scanned path gets a row in the media files
 * table ("content://media/external/file") and is reported back with that row's URI.
 */
@Implements(MediaScannerConnection.class)
public class MediaScannerStandIn {
    @Implementation
    protected static void scanFile(android.content.Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        if (callback != null && paths != null) {
            for (String path : paths) {
                File file = new File(path);
                ContentValues row = new ContentValues();
                row.put(MediaStore.MediaColumns.DATA, path);
                row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
                row.put(MediaStore.MediaColumns.SIZE, file.length());
                row.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
                callback.onScanCompleted(path, context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), row));
            }
        }
    }
}
