/*
 * Builds the channel messages for call states. The ringing message carries number, contact name,
 * photo and location; a status message carries only the call id. createCallId makes an id that is
 * passed to each message of the same call, while MessageBuilder gets a fresh envelope ID for every
 * message.
 */
package com.pelnemex.airmore.iJetty.protocol;

import com.pelnemex.airmore.iJetty.message.MessageBuilder;
import com.pelnemex.airmore.iJetty.util.IdUtil;
import com.pelnemex.airmore.receiver.PhoneReceiver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channel messages for the phone's call states; Name is the state, Msg holds the call id.
 */
public class CallMessages {

    public static String createCallId() {
        return IdUtil.newId();
    }

    public static String buildRingingMessage(String callId, String number, String contactName, String photoBase64, String location) {
        JSONObject msg = new JSONObject();
        try {
            msg.put("CallID", callId);
            msg.put("Number", number);
            // Null name, photo and location become "" so the keys stay present, because org.json's
            // put removes a key whose value is null.
            msg.put("Name", contactName == null ? "" : contactName);
            msg.put("Photo", photoBase64 == null ? "" : photoBase64);
            msg.put("Location", location == null ? "" : location);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return MessageBuilder.build(IdUtil.newId(), PhoneReceiver.CallState.CallRinging.name(), msg);
    }

    public static String buildStatusMessage(String callId, PhoneReceiver.CallState state) {
        JSONObject msg = new JSONObject();
        try {
            msg.put("CallID", callId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The envelope Name is the enum constant's name; for example, CallState.CallRinging gives
        // "CallRinging".
        return MessageBuilder.build(IdUtil.newId(), state.name(), msg);
    }
}
