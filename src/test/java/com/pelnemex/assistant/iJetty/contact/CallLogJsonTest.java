/*
 * Checks how call log rows become the JSON page the PC reads. Two rows are inserted through the
 * content resolver. loadPage(0) must return them newest first, with the field names and value
 * forms asserted below, and page 1 must be empty.
 */
package com.pelnemex.assistant.iJetty.contact;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.provider.CallLog.Calls;

import com.pelnemex.common.date.DateFormatter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallLogJsonTest {

    @Before
    public void setUp() {
        // The call log authority is registered before each test because insertCall and loadPage
        // both go through it.
        TableProvider.register(Calls.CONTENT_URI.getAuthority());
    }

    private static void insertCall(String number, String name, int duration, long date, int type) {
        ContentValues v = new ContentValues();
        v.put(Calls.NUMBER, number);
        v.put(Calls.CACHED_NAME, name);
        v.put(Calls.DURATION, duration);
        v.put(Calls.DATE, date);
        v.put(Calls.TYPE, type);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Calls.CONTENT_URI, v);
    }

    @Test
    public void callLogRowsComeBackNewestFirstAsThePcReadsThem() throws Exception {
        // The older call is inserted first, so the newest-first order in the page has to come from
        // the date column and not from insertion order.
        insertCall("10086", "Operator", 65, 1_600_000_000_000L, Calls.INCOMING_TYPE);
        insertCall("5550123", "Ann", 0, 1_700_000_000_000L, Calls.MISSED_TYPE);

        JSONArray page = new JSONArray(CallLogJson.loadPage(0));
        assertEquals(2, page.length());
        JSONObject newest = page.getJSONObject(0);
        assertEquals("5550123", newest.getString("Number"));
        assertEquals("Ann", newest.getString("ShowName"));
        // Type is the platform type plus one: MISSED_TYPE, which is 3, becomes 4.
        assertEquals(Calls.MISSED_TYPE + 1, newest.getInt("Type"));
        // Date is compared with DateFormatter's own output, so this test doesn't fix the date
        // format.
        assertEquals(DateFormatter.format(1_700_000_000_000L), newest.getString("Date"));
        assertEquals(65, page.getJSONObject(1).getInt("Duration"));
        // A page past the end comes back as an empty string, not as "[]".
        assertEquals("", CallLogJson.loadPage(1));
    }
}
