/*
 * Checks SmsHelper's paged SMS list against rows in a TableProvider registered for the sms
 * authority. Outbox rows are left out, the newest message comes first, and each ID joins the row's
 * _id and its thread id.
 */
package com.pelnemex.assistant.iJetty.contact;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.Telephony.Sms;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmsHelperTest {

    @Before
    public void setUp() {
        TableProvider.register(Sms.CONTENT_URI.getAuthority());
    }

    /**
     * Every row is marked read. The URI it returns ends in the new row's _id.
     */
    static Uri insertSms(long thread, String address, String body, long date, int type) {
        ContentValues v = new ContentValues();
        v.put(Sms.THREAD_ID, thread);
        v.put(Sms.ADDRESS, address);
        v.put(Sms.BODY, body);
        v.put(Sms.DATE, date);
        v.put(Sms.TYPE, type);
        v.put(Sms.READ, 1);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(Sms.CONTENT_URI, v);
    }

    @Test
    public void smsRowsComeBackWithThreadIdsAndWithoutOutboxMessages() throws Exception {
        Uri hello = insertSms(7, "5550123", "hello", 1_000L, Sms.MESSAGE_TYPE_INBOX);
        insertSms(7, "5550123", "hi back", 2_000L, Sms.MESSAGE_TYPE_SENT);
        // The newest row (3000) is an outbox message, so it must be dropped, which leaves two.
        insertSms(8, "5550999", "queued", 3_000L, Sms.MESSAGE_TYPE_OUTBOX);

        JSONArray messages = new JSONArray(SmsHelper.getMessagesJson(0, 10));
        assertEquals(2, messages.length());
        // "hi back" (2000) comes before "hello" (1000), so the list runs newest first.
        assertEquals("hi back", messages.getJSONObject(0).getString("Content"));
        JSONObject first = messages.getJSONObject(1);
        // The first row inserted into the empty table gets _id 1, so with thread 7 its ID is
        // "1_7".
        assertEquals(hello.getLastPathSegment() + "_7", first.getString("ID"));
        assertEquals("5550123", first.getString("Phone"));
        assertEquals(Sms.MESSAGE_TYPE_INBOX, first.getInt("MsgType"));
    }
}
