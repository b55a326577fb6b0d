/*
 * Dispatches JSON messages arriving over the message channel by their "Name" field, and only
 * "CallNotify" is acted on. Its "Msg" field holds a second JSON text, and an "Action" of 0 in it
 * ends the current phone call. Empty or unparsable outer messages are dropped without effect.
 */
package com.pelnemex.airmore.iJetty.handler;

import android.content.Context;
import android.text.TextUtils;

import com.pelnemex.airmore.receiver.PhoneReceiver;
import com.pelnemex.common.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelMessageHandler {
    public static void handleMessage(Context context, String message) {
        JSONObject jsonObject = parseJsonMessage(message);
        if (jsonObject != null) {
            String type = jsonObject.optString("Name");
            if (!TextUtils.isEmpty(type)) {
                switch (type) {
                    case "CallNotify":
                        handleEndCall(context, jsonObject);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Returns null for an empty string or for text that is not a JSON object, so callers must
     * check the result before use.
     */
    private static JSONObject parseJsonMessage(String message) {
        JSONObject jsonObject = null;
        if (!TextUtils.isEmpty(message)) {
            try {
                jsonObject = new JSONObject(message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    private static void handleEndCall(Context context, JSONObject json) {

        JSONObject msg = parseJsonMessage(json.optString("Msg"));

        // optInt yields 0 when "Action" is absent, so a message without that key also ends the
        // call.
        int action = msg.optInt("Action");
        if (action == 0) {
            boolean result = PhoneReceiver.endCall(context);
            Logger.log("ChannelMsgProcess", "handleEndCall:" + result);
        }
    }
}
