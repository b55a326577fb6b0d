package com.phone.data.db;

import android.database.Cursor;

/**
 * Column reads that tolerate a column the provider does not return, and the "IN (?,?)" form.
 */
public class Cursors {

    public static String getString(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? null : c.getString(i);
    }

    public static long getLong(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? 0 : c.getLong(i);
    }

    public static int getInt(Cursor c, String column) {
        return (int) getLong(c, column);
    }

    public static byte[] getBlob(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? null : c.getBlob(i);
    }

    /** column IN (?,?,...) with one placeholder per value */
    public static String in(String column, int count) {
        StringBuilder sb = new StringBuilder(column).append(" IN (");
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.append(')').toString();
    }
}
