/*
 * Lists, adds, renames and deletes contact groups through the Groups table, mapping each row to a
 * GroupEntity with just id and title. Updates and deletes target one group by appending its id to
 * the table URI.
 */
package com.phone.data.db.dao;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.Groups;

import com.phone.data.db.Cursors;
import com.phone.data.model.GroupEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Contact groups over ContactsContract.Groups.
 */
public class GroupDao {
    private final ContentResolver resolver;

    public GroupDao(Context context) {
        resolver = context.getContentResolver();
    }

    /** Groups not marked deleted; selection (may be null) narrows them further. */
    public List<GroupEntity> queryGroups(String selection) {
        List<GroupEntity> list = new ArrayList<>();
        // Deleted groups are excluded through a bound "0". The caller's selection is parenthesised
        // before the AND, so for "title='A' OR title='B'" the DELETED test still applies to both
        // branches.
        String where = Groups.DELETED + "=?";
        if (selection != null) {
            where = "(" + selection + ") AND " + where;
        }
        Cursor c = resolver.query(Groups.CONTENT_URI, null, where, new String[]{"0"}, Groups._ID);
        if (c == null) {
            return list;
        }
        try {
            while (c.moveToNext()) {
                GroupEntity group = new GroupEntity();
                group.id = Cursors.getLong(c, Groups._ID);
                group.name = Cursors.getString(c, Groups.TITLE);
                list.add(group);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public Uri insertGroup(GroupEntity group) {
        ContentValues values = new ContentValues();
        values.put(Groups.TITLE, group.name);
        // Only the title is set; the new row's URI is returned, or null if the provider refuses
        // it.
        return resolver.insert(Groups.CONTENT_URI, values);
    }

    public int updateGroup(GroupEntity group) {
        ContentValues values = new ContentValues();
        values.put(Groups.TITLE, group.name);
        // Returns the number of rows changed, which is 0 when no group has this id.
        return resolver.update(ContentUris.withAppendedId(Groups.CONTENT_URI, group.id), values, null, null);
    }

    public int deleteGroup(GroupEntity group) {
        // Returns the number of rows the provider deleted, which is 0 when the id matches nothing.
        return resolver.delete(ContentUris.withAppendedId(Groups.CONTENT_URI, group.id), null, null);
    }
}
