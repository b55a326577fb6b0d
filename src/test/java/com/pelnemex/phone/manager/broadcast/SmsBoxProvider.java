package com.pelnemex.phone.manager.broadcast;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.pelnemex.assistant.iJetty.contact.TableProvider;

/** Test stand-in for the SMS provider: every box (content://sms/sent, /failed, ...) is one table, dated on insert. */
public class SmsBoxProvider extends TableProvider {
    private static final Uri ALL = Uri.parse("content://sms");

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A caller-supplied date is kept as given.
        if (!values.containsKey("date")) {
            values.put("date", System.currentTimeMillis());
        }
        return super.insert(ALL, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return super.query(ALL, projection, selection, selectionArgs, sortOrder);
    }
}
