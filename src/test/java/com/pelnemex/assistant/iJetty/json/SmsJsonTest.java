/*
 * Checks how SmsJson groups SMS rows into one session per thread, each session carrying its newest
 * message and a message count. It also checks how SmsJson lists the messages of one thread. Rows
 * come from a TableProvider registered for the sms authority.
 */
package com.pelnemex.assistant.iJetty.json;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.provider.Telephony.Sms;

import com.pelnemex.assistant.iJetty.contact.TableProvider;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmsJsonTest {

    @Before
    public void setUp() {
        TableProvider.register(Sms.CONTENT_URI.getAuthority());
    }

    /**
     * The address is "555" followed by the thread id, so each thread has its own number. Every row
     * is an inbox message.
     */
    private static void insertSms(long thread, String body, long date) {
        ContentValues v = new ContentValues();
        v.put(Sms.THREAD_ID, thread);
        v.put(Sms.ADDRESS, "555" + thread);
        v.put(Sms.BODY, body);
        v.put(Sms.DATE, date);
        v.put(Sms.TYPE, Sms.MESSAGE_TYPE_INBOX);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Sms.CONTENT_URI, v);
    }

    @Test
    public void threadsComeBackAsSessionsWithTheirLatestMessageAndCount() throws Exception {
        // Thread 1 gets two messages, the later one being "three" at 3000. Thread 2 gets one
        // message at 2000.
        insertSms(1, "one", 1_000L);
        insertSms(2, "two", 2_000L);
        insertSms(1, "three", 3_000L);

        JSONArray sessions = new JSONArray(SmsJson.getAllSessionsJson());
        assertEquals(2, sessions.length());
        // Thread 1's session comes first because its latest message (3000) is newer than thread
        // 2's (2000), and its Count is 2.
        assertEquals("three", sessions.getJSONObject(0).getString("Content"));
        assertEquals(2, sessions.getJSONObject(0).getInt("Count"));
        assertEquals(1, sessions.getJSONObject(1).getInt("Count"));

        JSONArray thread = new JSONArray(SmsJson.getSmsByThreadId("1"));
        assertEquals(2, thread.length());
        // Within a thread the newest message comes first, so the older "one" is at index 1.
        assertEquals("one", thread.getJSONObject(1).getString("Content"));
    }
}
