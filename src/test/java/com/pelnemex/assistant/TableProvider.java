/*
 * Each content URI is mapped to a table name and an optional row filter, and query, insert, delete
 * and update are passed straight to one SQLite database held in memory. Every operation goes
 * through table() and where(), so a URI addresses the same rows whichever call is made. Insert
 * also builds the new row's URI and announces it to observers.
 */
package com.pelnemex.assistant;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * Test data: a system provider (SMS, call log, contact groups) as one in-memory SQLite table per
 * first path segment (the SMS boxes are the "sms" table); a trailing number selects that row,
 * "sms/conversations/N" the thread N.
 * Tables are created by the test with the columns the code reads.
 */
public class TableProvider extends ContentProvider {
    private static final List<String> SMS_BOXES = java.util.Arrays.asList("conversations", "inbox", "sent", "failed");
    /**
     * Created with a null path, so the database lives only in memory; public so a test can run its
     * CREATE TABLE statements on it.
     */
    public final SQLiteDatabase db = SQLiteDatabase.create(null);

    @Override
    public boolean onCreate() {
        return true;
    }

    private String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        return path.isEmpty() || SMS_BOXES.contains(path.get(0)) || TextUtils.isDigitsOnly(path.get(0))
                ? uri.getAuthority() : path.get(0);
    }

    private String where(Uri uri, String selection) {
        List<String> path = uri.getPathSegments();
        String last = path.isEmpty() ? "" : path.get(path.size() - 1);
        // The isEmpty check is needed because TextUtils.isDigitsOnly returns true for an empty
        // string.
        if (!TextUtils.isDigitsOnly(last) || last.isEmpty()) {
            return selection;
        }
        String row = ("conversations".equals(path.get(0)) ? "thread_id=" : "_id=") + last;
        return TextUtils.isEmpty(selection) ? row : row + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, values);
        String table = table(uri);
        Uri base = Uri.parse("content://" + uri.getAuthority() + (table.equals(uri.getAuthority()) ? "" : "/" + table));
        Uri row = ContentUris.withAppendedId(base, id);
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), where(uri, selection), args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
