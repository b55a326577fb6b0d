package com.pelnemex.airmore.iJetty.message;

import com.pelnemex.airmore.iJetty.util.IdUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the channel envelope {"ID": id, "Name": type, "Msg": payload} sent to the web client.
 */
public class MessageBuilder {

    public static String build(String id, String name, Object msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("ID", id);
            json.put("Name", name);
            json.put("Msg", msg == null ? "" : msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Tells the web client that the phone closed the connection.
     */
    public static String buildCloseMessage() {
        return build(IdUtil.newId(), "PhoneDisconnect", "");
    }
}
