/*
 * Stores DataItem rows in a local SQLite table through one SQLiteOpenHelper that every DataItemDao
 * in the process shares via a static field. The database is opened lazily by insert, query and
 * delete through that helper. query returns rows in _id order, so the oldest inserts come first.
 */
package com.corelib.db.store.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.corelib.db.store.bean.DataItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own store: one SQLite table of typed rows (_id, mimetype, data1, data2), opened once per process.
 */
public class DataItemDao {
    private static final String TABLE = "data_item";

    private static class Helper extends SQLiteOpenHelper {
        final Context context;

        Helper(Context context) {
            super(context, "corelib_store.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, mimetype TEXT, data1 TEXT, data2 TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static Helper shared;

    private final Helper helper;

    public DataItemDao(Context context) {
        synchronized (DataItemDao.class) {
            // Comparing against the application context, not the passed activity or service, keeps
            // one helper per process; a new helper is built only on first use or when the
            // application context differs.
            if (shared == null || shared.context != context.getApplicationContext()) {
                shared = new Helper(context.getApplicationContext());
            }
            helper = shared;
        }
    }

    public long insert(DataItem item) {
        ContentValues values = new ContentValues();
        values.put("mimetype", item.mimeType);
        values.put("data1", item.data1);
        values.put("data2", item.data2);
        // SQLiteDatabase.insert returns the new row's _id, or -1 on error; the value is also
        // written back into item so a later delete can find the row.
        item.id = helper.getWritableDatabase().insert(TABLE, null, values);
        return item.id;
    }

    public List<DataItem> query(String selection, String[] selectionArgs) {
        List<DataItem> list = new ArrayList<>();
        // selection and selectionArgs go straight to SQLite; null for both returns every row.
        Cursor c = helper.getReadableDatabase().query(TABLE, null, selection, selectionArgs, null, null, "_id");
        try {
            while (c.moveToNext()) {
                DataItem item = new DataItem();
                item.id = c.getLong(c.getColumnIndexOrThrow("_id"));
                item.mimeType = c.getString(c.getColumnIndexOrThrow("mimetype"));
                item.data1 = c.getString(c.getColumnIndexOrThrow("data1"));
                item.data2 = c.getString(c.getColumnIndexOrThrow("data2"));
                list.add(item);
            }
        } finally {
            // Closing in finally releases the cursor even when a column lookup throws.
            c.close();
        }
        return list;
    }

    public int delete(DataItem item) {
        // Deletes by id only and returns the number of rows removed, 0 when item.id matches none
        // (such as -1 from a failed insert).
        return helper.getWritableDatabase().delete(TABLE, "_id=?", new String[]{String.valueOf(item.id)});
    }
}
