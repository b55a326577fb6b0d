/*
 * Maps a phone number to a contact and copies that contact's photo thumbnail into the app cache.
 * getPhotoData takes the id that findByNumber puts in Contact.id. So a number is looked up first,
 * and then its photo is asked for with that id. The two methods share nothing else.
 */
package com.mobile.data.contact;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Looks a phone number up in the contacts.
 */
public class ContactHelper {

    /**
     * Result of findByNumber, holding the id and display name of the first matching row.
     */
    public static class Contact {
        public long id;
        public String name;
    }

    /** The contact that has this number, or null (also without contacts access). */
    public static Contact findByNumber(Context context, String number) {
        // A null or empty number returns null without querying the provider.
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        Cursor c = null;
        try {
            // Uri.encode escapes characters such as '+' or '#' so the number stays a single path
            // segment of the PhoneLookup filter URI.
            c = context.getContentResolver().query(
                    Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                    new String[]{PhoneLookup._ID, PhoneLookup.DISPLAY_NAME}, null, null, null);
            // Only the first row is read, so when several contacts share a number the provider's
            // first result wins.
            if (c != null && c.moveToFirst()) {
                Contact contact = new Contact();
                // Indexes 0 and 1 follow the projection order: _ID, then DISPLAY_NAME.
                contact.id = c.getLong(0);
                contact.name = c.getString(1);
                return contact;
            }
        } catch (RuntimeException e) {
            // no contacts access
        } finally {
            // The cursor is closed here even when the try block returned a contact.
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /** The path of a cache file holding the contact's photo thumbnail, or null when it has none. */
    public static String getPhotoData(Context context, long contactId) {
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        // The name depends only on the contact id, so a later call for the same contact overwrites
        // the same cache file.
        File file = new File(context.getCacheDir(), "contact_photo_" + contactId);
        try (InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri)) {
            // A contact without a photo gives a null stream, and null is returned before any file
            // is written.
            if (in == null) {
                return null;
            }
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                // Copies in 8 KB chunks; read returns -1 at end of stream, which ends the loop.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            return file.getPath();
        } catch (Exception e) {
            return null;
        }
    }
}
