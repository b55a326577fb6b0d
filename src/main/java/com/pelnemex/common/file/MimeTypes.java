package com.pelnemex.common.file;

import android.webkit.MimeTypeMap;

import java.net.URLConnection;
import java.util.Locale;

/**
 * The MIME type of a file, from its name's extension.
 */
public class MimeTypes {
    public static class MimeInfo {
        public final String extension;
        public final String mimeType;

        public MimeInfo(String extension, String mimeType) {
            this.extension = extension;
            this.mimeType = mimeType;
        }
    }

    /** The type of the path's extension, or null when the extension is unknown. */
    public static MimeInfo getMimeType(String path) {
        int dot = path == null ? -1 : path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return null;
        }
        String extension = path.substring(dot + 1).toLowerCase(Locale.US);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (type == null) {
            type = URLConnection.guessContentTypeFromName("f." + extension);
        }
        return type == null ? null : new MimeInfo(extension, type);
    }
}
