package com.pelnemex.assistant.iJetty.files;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.Telephony.Sms;

import com.pelnemex.assistant.iJetty.contact.SmsHelper;
import com.pelnemex.assistant.iJetty.contact.TableProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneRequestHandlerSmsTest {

    @Before
    public void setUp() {
        TableProvider.register(Sms.CONTENT_URI.getAuthority());
    }

    @Test
    public void anSmsEditedOnThePcIsChangedOnThePhone() throws Exception {
        ContentValues v = new ContentValues();
        v.put(Sms.THREAD_ID, 9);
        v.put(Sms.ADDRESS, "5550123");
        v.put(Sms.BODY, "draft");
        v.put(Sms.DATE, 1_000L);
        v.put(Sms.TYPE, Sms.MESSAGE_TYPE_DRAFT);
        Uri row = RuntimeEnvironment.getApplication().getContentResolver().insert(Sms.CONTENT_URI, v);
        String id = new JSONArray(SmsHelper.getMessagesJson(0, 10)).getJSONObject(0).getString("ID");
        assertEquals(row.getLastPathSegment() + "_9", id);

        JSONObject edit = new JSONObject().put("Operator", 2).put("ID", id).put("Phone", "5550123")
                .put("Content", "final text").put("Date", "2024-01-02 03:04:05").put("MsgType", Sms.MESSAGE_TYPE_DRAFT);
        assertEquals(1, new JSONArray(PhoneRequestHandler.saveSms(new JSONArray().put(edit).toString())).length());

        assertEquals("final text", new JSONArray(SmsHelper.getMessagesJson(0, 10)).getJSONObject(0).getString("Content"));
    }
}
