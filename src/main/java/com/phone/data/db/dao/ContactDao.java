/*
 * Maps Android raw contacts and their Data rows to ContactEntity objects and back. Reading takes
 * two queries: load pages the raw contacts by id into an insertion-ordered map, then fetches all
 * their Data rows in one IN query and lets readRow fill each entity by MIME type. Writing goes the
 * other way: insertData turns an entity into one ContentValues per data item, inserts each one
 * separately and counts the successes. Ids travel as strings and are parsed to long only where a
 * URI or raw id is needed.
 */
package com.phone.data.db.dao;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.phone.data.db.Cursors;
import com.phone.data.model.ContactEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Contacts over ContactsContract: one ContactEntity per raw contact, filled from its Data rows.
 */
public class ContactDao {
    private final ContentResolver resolver;

    public ContactDao(Context context) {
        resolver = context.getContentResolver();
    }

    /** limit raw contacts from position offset, by id; selection (may be null) narrows them. */
    public List<ContactEntity> query(int offset, int limit, String selection) {
        // Rows flagged deleted are skipped. The caller's selection is wrapped in parentheses
        // before the AND, so an OR inside it can't get around the DELETED filter.
        String where = RawContacts.DELETED + "=?";
        if (selection != null) {
            where = "(" + selection + ") AND " + where;
        }
        // "0" binds the single DELETED placeholder, so the selection itself must carry no ?
        // placeholders.
        return load(where, new String[]{"0"}, offset, limit);
    }

    public ContactEntity queryById(String id) {
        // Returns null when no raw contact has this id.
        List<ContactEntity> list = queryByIds(new String[]{id});
        return list.isEmpty() ? null : list.get(0);
    }

    public List<ContactEntity> queryByIds(String[] ids) {
        // Matches on id alone, with no DELETED test. Results come in _ID order, not in the order
        // of ids, and ids that match nothing are simply absent.
        return load(Cursors.in(RawContacts._ID, ids.length), ids, 0, Integer.MAX_VALUE);
    }

    /** Adds a local raw contact (no account) with the entity's data rows; returns its URI. */
    public Uri insertContact(ContactEntity contact) {
        ContentValues values = new ContentValues();
        values.putNull(RawContacts.ACCOUNT_NAME);
        values.putNull(RawContacts.ACCOUNT_TYPE);
        Uri uri = resolver.insert(RawContacts.CONTENT_URI, values);
        // If the raw contact insert returns null, no data rows are written and null is returned.
        if (uri != null) {
            insertData(ContentUris.parseId(uri), contact);
        }
        return uri;
    }

    /** Replaces the data rows of raw contact contact.id; returns the number of rows written. */
    public int updateContact(ContactEntity contact) {
        // Two separate provider calls: old data rows go first, then the entity's rows are written.
        // The raw contact row itself is kept. contact.id must be a numeric string, or parseLong
        // throws NumberFormatException.
        deleteContactData(contact.id);
        return insertData(Long.parseLong(contact.id), contact);
    }

    public int deleteContactData(String id) {
        // Removes every Data row of the raw contact (name, phones, group memberships and the rest)
        // and returns how many rows went.
        return resolver.delete(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=?", new String[]{id});
    }

    public int deleteContact(String id) {
        return resolver.delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, Long.parseLong(id)), null, null);
    }

    /** Adds raw contact rawId to group groupId. */
    public Uri moveToGroup(String rawId, String groupId) {
        // Only adds a membership row and leaves existing ones, so the contact ends up in every
        // group it had plus this one.
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
        values.put(GroupMembership.GROUP_ROW_ID, groupId);
        return resolver.insert(Data.CONTENT_URI, values);
    }

    /**
     * Two-phase read. First, raw contacts matching where/args are read in _ID order from offset,
     * up to limit, into a LinkedHashMap keyed by id, which keeps that order. Then one Data query
     * covers all kept ids. Example: offset 2 and limit 2 over raw ids 5, 7, 9, 12 keep 9 and 12,
     * then load their Data rows. If nothing was kept, the second query is skipped and the list is
     * empty.
     */
    private List<ContactEntity> load(String where, String[] args, int offset, int limit) {
        Map<String, ContactEntity> contacts = new LinkedHashMap<>();
        Cursor c = resolver.query(RawContacts.CONTENT_URI, null, where, args, RawContacts._ID);
        if (c != null) {
            try {
                if (c.moveToPosition(offset)) {
                    do {
                        ContactEntity contact = new ContactEntity();
                        contact.id = Cursors.getString(c, RawContacts._ID);
                        contact.contactId = Cursors.getString(c, RawContacts.CONTACT_ID);
                        contact.accountName = Cursors.getString(c, RawContacts.ACCOUNT_NAME);
                        contact.displayName = Cursors.getString(c, RawContacts.DISPLAY_NAME_PRIMARY);
                        contacts.put(contact.id, contact);
                    } while (contacts.size() < limit && c.moveToNext());
                }
            } finally {
                c.close();
            }
        }
        if (!contacts.isEmpty()) {
            String[] ids = contacts.keySet().toArray(new String[0]);
            // All ids go into one IN list as bound arguments, so repeated kinds such as phones are
            // appended in Data._ID order.
            c = resolver.query(Data.CONTENT_URI, null, Cursors.in(Data.RAW_CONTACT_ID, ids.length), ids, Data._ID);
            if (c != null) {
                try {
                    while (c.moveToNext()) {
                        ContactEntity contact = contacts.get(Cursors.getString(c, Data.RAW_CONTACT_ID));
                        if (contact != null) {
                            readRow(c, contact);
                        }
                    }
                } finally {
                    c.close();
                }
            }
        }
        return new ArrayList<>(contacts.values());
    }

    /**
     * Dispatches one Data row on its MIMETYPE. Single-valued kinds (name, nickname, photo) replace
     * the field, so a later row of the same kind overwrites an earlier one. Multi-valued kinds
     * append to their lists, and unknown MIME types are ignored.
     */
    private static void readRow(Cursor c, ContactEntity contact) {
        String mimeType = Cursors.getString(c, Data.MIMETYPE);
        if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
            ContactEntity.StructuredName n = new ContactEntity.StructuredName();
            n.mimeType = mimeType;
            n.givenName = Cursors.getString(c, StructuredName.GIVEN_NAME);
            n.middleName = Cursors.getString(c, StructuredName.MIDDLE_NAME);
            n.familyName = Cursors.getString(c, StructuredName.FAMILY_NAME);
            contact.name = n;
            // The raw contact's DISPLAY_NAME_PRIMARY takes priority; the name row's display name
            // fills in only when that was null.
            if (contact.displayName == null) {
                contact.displayName = Cursors.getString(c, StructuredName.DISPLAY_NAME);
            }
        } else if (Nickname.CONTENT_ITEM_TYPE.equals(mimeType)) {
            contact.nickname = new ContactEntity.Nickname();
            contact.nickname.mimeType = mimeType;
            contact.nickname.name = Cursors.getString(c, Nickname.NAME);
        } else if (Photo.CONTENT_ITEM_TYPE.equals(mimeType)) {
            contact.photo = new ContactEntity.Photo();
            contact.photo.mimeType = mimeType;
            contact.photo.data = Cursors.getBlob(c, Photo.PHOTO);
        } else if (GroupMembership.CONTENT_ITEM_TYPE.equals(mimeType)) {
            ContactEntity.DataRow group = new ContactEntity.DataRow();
            // The group row id is kept in the DataRow's type field, and insertData writes it back
            // from there into GROUP_ROW_ID.
            group.type = Cursors.getInt(c, GroupMembership.GROUP_ROW_ID);
            contact.groups.add(typed(group, mimeType, c));
        } else if (Note.CONTENT_ITEM_TYPE.equals(mimeType)) {
            ContactEntity.DataRow note = new ContactEntity.DataRow();
            note.mimeType = mimeType;
            note.label = Cursors.getString(c, Note.NOTE);
            contact.notes.add(note);
        } else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
            // typed sets label from DATA3, which is Phone.LABEL, the custom label; the numeric
            // type comes from DATA2 through Phone.TYPE.
            ContactEntity.Phone phone = typed(new ContactEntity.Phone(), mimeType, c);
            phone.type = Cursors.getInt(c, Phone.TYPE);
            phone.number = Cursors.getString(c, Phone.NUMBER);
            contact.phones.add(phone);
        } else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
            ContactEntity.Email email = typed(new ContactEntity.Email(), mimeType, c);
            email.type = Cursors.getInt(c, Email.TYPE);
            email.address = Cursors.getString(c, Email.ADDRESS);
            contact.emails.add(email);
        } else if (Im.CONTENT_ITEM_TYPE.equals(mimeType)) {
            ContactEntity.Im im = typed(new ContactEntity.Im(), mimeType, c);
            im.type = Cursors.getInt(c, Im.TYPE);
            im.data = Cursors.getString(c, Im.DATA);
            contact.ims.add(im);
        } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
            ContactEntity.PostalAddress a = typed(new ContactEntity.PostalAddress(), mimeType, c);
            a.type = Cursors.getInt(c, StructuredPostal.TYPE);
            a.street = Cursors.getString(c, StructuredPostal.STREET);
            a.poBox = Cursors.getString(c, StructuredPostal.POBOX);
            a.neighborhood = Cursors.getString(c, StructuredPostal.NEIGHBORHOOD);
            a.city = Cursors.getString(c, StructuredPostal.CITY);
            a.region = Cursors.getString(c, StructuredPostal.REGION);
            a.postcode = Cursors.getString(c, StructuredPostal.POSTCODE);
            a.country = Cursors.getString(c, StructuredPostal.COUNTRY);
            contact.addresses.add(a);
        } else if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
            ContactEntity.Organization o = typed(new ContactEntity.Organization(), mimeType, c);
            o.type = Cursors.getInt(c, Organization.TYPE);
            o.company = Cursors.getString(c, Organization.COMPANY);
            o.title = Cursors.getString(c, Organization.TITLE);
            // typed first set label from DATA3; this line replaces it with DEPARTMENT, and
            // insertData writes label back to DEPARTMENT, so the field round-trips as the
            // department.
            o.label = Cursors.getString(c, Organization.DEPARTMENT);
            contact.organizations.add(o);
        }
    }

    /**
     * Shared setup for typed rows. It sets mimeType, reads DATA3 into label (DATA3 is the LABEL
     * column of Phone, Email, Im, StructuredPostal and Organization), then returns the same row so
     * the caller can chain.
     */
    private static <T extends ContactEntity.DataRow> T typed(T row, String mimeType, Cursor c) {
        row.mimeType = mimeType;
        row.label = Cursors.getString(c, Data.DATA3);
        return row;
    }

    /**
     * Builds one ContentValues per item in a fixed order: name, nickname, photo, groups, notes,
     * phones, emails, IMs, addresses, organizations. Each one is then stamped with rawId and
     * inserted. Returns how many inserts got a URI back, so a name plus two phones that all
     * succeed gives 3. The list fields must be non-null because each is iterated, and an entity
     * with nothing set writes no rows and returns 0.
     */
    private int insertData(long rawId, ContactEntity contact) {
        List<ContentValues> rows = new ArrayList<>();
        if (contact.name != null) {
            ContentValues v = row(rows, StructuredName.CONTENT_ITEM_TYPE);
            v.put(StructuredName.GIVEN_NAME, contact.name.givenName);
            v.put(StructuredName.MIDDLE_NAME, contact.name.middleName);
            v.put(StructuredName.FAMILY_NAME, contact.name.familyName);
        }
        if (contact.nickname != null) {
            row(rows, Nickname.CONTENT_ITEM_TYPE).put(Nickname.NAME, contact.nickname.name);
        }
        // A photo row is written only when it has bytes; a Photo with null data is dropped.
        if (contact.photo != null && contact.photo.data != null) {
            row(rows, Photo.CONTENT_ITEM_TYPE).put(Photo.PHOTO, contact.photo.data);
        }
        for (ContactEntity.DataRow group : contact.groups) {
            row(rows, GroupMembership.CONTENT_ITEM_TYPE).put(GroupMembership.GROUP_ROW_ID, group.type);
        }
        for (ContactEntity.DataRow note : contact.notes) {
            row(rows, Note.CONTENT_ITEM_TYPE).put(Note.NOTE, note.label);
        }
        for (ContactEntity.Phone phone : contact.phones) {
            typedRow(rows, Phone.CONTENT_ITEM_TYPE, phone).put(Phone.NUMBER, phone.number);
        }
        for (ContactEntity.Email email : contact.emails) {
            typedRow(rows, Email.CONTENT_ITEM_TYPE, email).put(Email.ADDRESS, email.address);
        }
        for (ContactEntity.Im im : contact.ims) {
            typedRow(rows, Im.CONTENT_ITEM_TYPE, im).put(Im.DATA, im.data);
        }
        for (ContactEntity.PostalAddress a : contact.addresses) {
            ContentValues v = typedRow(rows, StructuredPostal.CONTENT_ITEM_TYPE, a);
            v.put(StructuredPostal.STREET, a.street);
            v.put(StructuredPostal.POBOX, a.poBox);
            v.put(StructuredPostal.NEIGHBORHOOD, a.neighborhood);
            v.put(StructuredPostal.CITY, a.city);
            v.put(StructuredPostal.REGION, a.region);
            v.put(StructuredPostal.POSTCODE, a.postcode);
            v.put(StructuredPostal.COUNTRY, a.country);
        }
        for (ContactEntity.Organization o : contact.organizations) {
            // Organizations use row instead of typedRow, so TYPE is set here and label goes to
            // DEPARTMENT, not to DATA3.
            ContentValues v = row(rows, Organization.CONTENT_ITEM_TYPE);
            v.put(Organization.TYPE, o.type);
            v.put(Organization.COMPANY, o.company);
            v.put(Organization.TITLE, o.title);
            v.put(Organization.DEPARTMENT, o.label);
        }
        int count = 0;
        for (ContentValues v : rows) {
            // RAW_CONTACT_ID is added once all rows exist, so row and typedRow never need the id.
            v.put(Data.RAW_CONTACT_ID, rawId);
            // A null URI means the provider refused the row. That row is not counted, and the
            // remaining rows are still tried.
            if (resolver.insert(Data.CONTENT_URI, v) != null) {
                count++;
            }
        }
        return count;
    }

    private static ContentValues row(List<ContentValues> rows, String mimeType) {
        ContentValues v = new ContentValues();
        v.put(Data.MIMETYPE, mimeType);
        rows.add(v);
        return v;
    }

    private static ContentValues typedRow(List<ContentValues> rows, String mimeType, ContactEntity.DataRow part) {
        ContentValues v = row(rows, mimeType);
        // DATA2 and DATA3 are the shared TYPE and LABEL columns of phone, email, IM and postal
        // rows, so one helper serves all of them.
        v.put(Data.DATA2, part.type);
        v.put(Data.DATA3, part.label);
        return v;
    }
}
