/*
 * Reads, inserts and deletes call log rows through the ContentResolver, mapping each row to a
 * CallLogEntity. Paging happens on the client: the whole sorted result is queried, the cursor
 * jumps to offset, and at most limit rows are read from there.
 */
package com.phone.data.db.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog.Calls;

import com.phone.data.db.Cursors;
import com.phone.data.model.CallLogEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The call log over CallLog.Calls, newest first.
 */
public class CallLogDao {
    private final ContentResolver resolver;

    public CallLogDao(Context context) {
        resolver = context.getContentResolver();
    }

    /** limit rows from position offset; selection may be null. */
    public List<CallLogEntity> query(int offset, int limit, String selection) {
        List<CallLogEntity> list = new ArrayList<>();
        // A null projection returns all columns. The selection gets no argument array, so any
        // values it needs must be written into it as literals.
        Cursor c = resolver.query(Calls.CONTENT_URI, null, selection, null, Calls.DATE + " DESC");
        if (c == null) {
            return list;
        }
        try {
            // moveToPosition fails when offset is at or past the row count, so a page beyond the
            // end is empty. With offset 20 and limit 10 over 25 rows, rows 20–24 are read. The
            // do-while reads the first row before testing limit, so a limit below 1 still yields
            // one row.
            if (c.moveToPosition(offset)) {
                do {
                    CallLogEntity log = new CallLogEntity();
                    log.id = Cursors.getString(c, Calls._ID);
                    log.name = Cursors.getString(c, Calls.CACHED_NAME);
                    log.number = Cursors.getString(c, Calls.NUMBER);
                    log.duration = Cursors.getInt(c, Calls.DURATION);
                    log.date = Cursors.getLong(c, Calls.DATE);
                    log.type = Cursors.getInt(c, Calls.TYPE);
                    list.add(log);
                } while (list.size() < limit && c.moveToNext());
            }
        } finally {
            c.close();
        }
        return list;
    }

    public List<CallLogEntity> readAll() {
        // With Integer.MAX_VALUE as limit, the loop ends only when the cursor runs out.
        return query(0, Integer.MAX_VALUE, null);
    }

    public Uri insertCallLog(CallLogEntity log) {
        ContentValues values = new ContentValues();
        values.put(Calls.CACHED_NAME, log.name);
        values.put(Calls.NUMBER, log.number);
        values.put(Calls.DURATION, log.duration);
        values.put(Calls.DATE, log.date);
        values.put(Calls.TYPE, log.type);
        // id is not written because the provider assigns _ID. The result is the new row's URI, or
        // null if the insert was refused.
        return resolver.insert(Calls.CONTENT_URI, values);
    }

    public int deleteAllCallLogs() {
        return resolver.delete(Calls.CONTENT_URI, null, null);
    }

    public int deleteCallLogs(String[] ids) {
        // The ids are bound as arguments to "_id IN (?,?,…)", with one placeholder per id, and the
        // result is the number of rows deleted.
        return resolver.delete(Calls.CONTENT_URI, Cursors.in(Calls._ID, ids.length), ids);
    }
}
