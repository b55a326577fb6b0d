package com.pelnemex.assistant.iJetty.files;

import android.net.Uri;

/**
 * The browser's bookmark table (a public provider before Android 6.0) and the columns read from it.
 */
public class BookmarkProvider {
    public static final Uri uri = Uri.parse("content://browser/bookmarks");
    public static final String[] projection = {"_id", "title", "url", "date", "bookmark"};
}
