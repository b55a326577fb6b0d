/*
 * Serves content URIs from a SQLite database that each provider instance opens in memory in
 * onCreate, so its data lasts only as long as that instance. insert builds tables and columns
 * lazily from the ContentValues it is given. query, update and delete all use table() to map a URI
 * to its table and where() to add an _id filter, so a row URI returned by insert works directly
 * with the other calls.
 */
package com.pelnemex.assistant.iJetty.contact;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Test stand-in for a system content provider (contacts, sms, call_log, media): each URI path is a
 * table of whatever columns the test inserts (typed by their first value); a numeric last segment selects the row with that _id.
 */
public class TableProvider extends ContentProvider {
    private SQLiteDatabase db;

    /**
     * Each authority gets its own provider instance and therefore its own empty database.
     */
    public static void register(String... authorities) {
        for (String authority : authorities) {
            Robolectric.setupContentProvider(TableProvider.class, authority);
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        return true;
    }

    /**
     * Joins the path segments with "_" after dropping a numeric last segment, so
     * "external/images/media/5" becomes the table "external_images_media". The double quotes let
     * segment names that are not plain SQL identifiers still name a table.
     */
    private static String table(Uri uri) {
        List<String> parts = new ArrayList<>(uri.getPathSegments());
        if (!parts.isEmpty() && TextUtils.isDigitsOnly(parts.get(parts.size() - 1))) {
            parts.remove(parts.size() - 1);
        }
        return "\"" + TextUtils.join("_", parts) + "\"";
    }

    /**
     * Adds an _id filter only when the last segment is all digits. The selection "read=1" on a URI
     * ending in 5 becomes "(read=1) AND _id=5", and with a null selection the result is just
     * "_id=5".
     */
    private static String where(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        if (last == null || !TextUtils.isDigitsOnly(last)) {
            return selection;
        }
        String byId = "_id=" + last;
        return selection == null ? byId : "(" + selection + ") AND " + byId;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        for (String column : values.keySet()) {
            Object value = values.get(column);
            // A column's type comes from the first value ever inserted into it. Later values of
            // other types are still stored, because SQLite does not enforce column types.
            String type = value instanceof Number ? "INTEGER" : value instanceof byte[] ? "BLOB" : "TEXT";
            try {
                // ALTER fails with an SQLiteException when the column already exists, which is the
                // normal case from the second insert on.
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type);
            } catch (SQLiteException e) {
                // the column is there already
            }
        }
        // SQLiteDatabase.insert returns -1 on failure, and that -1 then becomes the last segment
        // of the returned URI.
        return ContentUris.withAppendedId(uri, db.insert(table, null, values));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            // A table that has never been inserted into does not exist yet, so the query throws
            // and the caller gets a null cursor instead of an exception.
            return db.query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
        } catch (SQLiteException e) {
            return null;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Unlike query, update and delete pass a missing-table SQLiteException on to the caller.
        return db.update(table(uri), values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
