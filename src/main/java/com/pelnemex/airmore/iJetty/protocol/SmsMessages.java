/*
 * Converts one SmsItem into the JSON object the web client reads, with one key per field.
 */
package com.pelnemex.airmore.iJetty.protocol;

import com.phone.sms.model.SmsItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON form of an SMS row for the web client.
 */
public class SmsMessages {

    public static JSONObject toJson(SmsItem sms) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("ID", sms.id);
        json.put("Address", sms.address);
        // Only Name is defaulted to "". Any other field that is null is dropped from the object by
        // org.json's put.
        json.put("Name", sms.showName == null ? "" : sms.showName);
        json.put("Body", sms.body);
        json.put("Date", sms.date);
        json.put("Type", sms.type);
        json.put("Read", sms.read);
        return json;
    }
}
