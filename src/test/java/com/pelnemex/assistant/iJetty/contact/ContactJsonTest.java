/*
 * Covers contact transfer in both directions. In the first test, rows written to the contacts
 * tables through the resolver are read back as group JSON and contact JSON. In the second, a JSON
 * contact sent by the PC is stored through ContactDao and turned back into JSON. The first test
 * builds one group and two raw contacts under one contact id, with their data rows. The second
 * relies on jsonToContact, insertContact, queryById and contactToJson keeping every field.
 */
package com.pelnemex.assistant.iJetty.contact;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.phone.data.db.dao.ContactDao;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactJsonTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Every URI used here (raw contacts, data, groups) is under ContactsContract.AUTHORITY, so
        // that is the authority registered.
        TableProvider.register(ContactsContract.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Returns the raw contact id parsed from the URI the insert returns. DELETED 0 marks the row
     * as live.
     */
    private long insertRawContact(long contactId) {
        ContentValues v = new ContentValues();
        v.put(RawContacts.CONTACT_ID, contactId);
        v.put(RawContacts.DELETED, 0);
        return ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, v));
    }

    private void insertData(long rawId, String mimeType, String column, Object value) {
        ContentValues v = new ContentValues();
        v.put(Data.RAW_CONTACT_ID, rawId);
        v.put(Data.MIMETYPE, mimeType);
        // The value is always stored as text, so the long group id is written as a string.
        v.put(column, String.valueOf(value));
        resolver.insert(Data.CONTENT_URI, v);
    }

    @Test
    public void contactRowsComeBackMergedWithTheirGroups() throws Exception {
        ContentValues group = new ContentValues();
        group.put(Groups.TITLE, "Friends");
        group.put(Groups.DELETED, 0);
        // The group id comes from the URI that insert returned, so the membership row below points
        // at the row that really exists.
        long groupId = ContentUris.parseId(resolver.insert(Groups.CONTENT_URI, group));
        // Both raw contacts share contact id 40. One carries the name and the group membership,
        // the other only a phone number.
        long named = insertRawContact(40);
        insertData(named, StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME, "Ann");
        insertData(named, GroupMembership.CONTENT_ITEM_TYPE, GroupMembership.GROUP_ROW_ID, groupId);
        long phoneOnly = insertRawContact(40);
        insertData(phoneOnly, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "5550123");

        JSONArray groups = new JSONArray(ContactJson.getGroupsJson());
        assertEquals("Friends", groups.getJSONObject(0).getString("GroupName"));

        JSONArray contacts = new JSONArray(ContactJson.loadContactsPage(0));
        // Two raw contacts still give two entries, although they belong to one contact.
        assertEquals(2, contacts.length());
        JSONObject ann = contacts.getJSONObject(0);
        // ID is the raw contact id as a string, not the shared contact id 40.
        assertEquals(String.valueOf(named), ann.getString("ID"));
        assertEquals("Ann", ann.getString("FirstName"));
        // The membership data row is turned into the id of the group it names.
        assertEquals(groupId, ann.getJSONArray("Group").getJSONObject(0).getLong("ID"));
        // the raw contacts of contact 40 are merged: Ann gets the phone of the other one
        assertEquals("5550123", ann.getJSONArray("Phone").getJSONObject(0).getString("Name"));
    }

    @Test
    public void aContactSentByThePcIsStoredAndReadBack() throws Exception {
        // This is the JSON shape the PC sends: flat name fields and a Phone array whose objects
        // hold Name and Label.
        JSONObject sent = new JSONObject()
                .put("FirstName", "Bob").put("LastName", "Stone").put("Company", "Acme")
                .put("Phone", new JSONArray().put(new JSONObject().put("Name", "5550777").put("Label", "desk")));
        ContactDao dao = new ContactDao(RuntimeEnvironment.getApplication());
        // insertContact returns the new row's URI. Its id, as a string, is the key that queryById
        // takes.
        String id = String.valueOf(ContentUris.parseId(dao.insertContact(ContactJson.jsonToContact(sent))));

        JSONObject back = ContactJson.contactToJson(dao.queryById(id));
        assertEquals("Bob", back.getString("FirstName"));
        assertEquals("Stone", back.getString("LastName"));
        assertEquals("Acme", back.getString("Company"));
        // Both the number and its custom label must survive storing and reading back.
        assertEquals("5550777", back.getJSONArray("Phone").getJSONObject(0).getString("Name"));
        assertEquals("desk", back.getJSONArray("Phone").getJSONObject(0).getString("Label"));
    }
}
