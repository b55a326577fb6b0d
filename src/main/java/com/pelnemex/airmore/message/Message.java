/*
 * Holds one text message, with an id, creation time, content, the name of the device it came from
 * and a cloud id. It turns the message into a JSONObject keyed ID, Time, Content, OriginName and
 * CloudID, and rebuilds one from such an object. create builds a new outgoing message, and
 * fromJson rebuilds one from parsed data.
 */
package com.pelnemex.airmore.message;

import android.os.Build;

import com.pelnemex.airmore.iJetty.util.IdUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class Message implements Serializable {
    private String id;
    private long time;
    private String content;
    private String originName;
    private String cloudId;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setOriginName(String originName) {
        this.originName = originName;
    }

    public String getOriginName() {
        return originName;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    /**
     * Stamps a fresh id, the current time and Build.MODEL as origin. cloudId stays null, and
     * JSONObject.put with a null value leaves the key out, so toJson writes no CloudID until
     * setCloudId is called.
     */
    public static Message create(String content) {
        Message message = new Message();
        message.setId(IdUtil.newId());
        message.setTime(System.currentTimeMillis());
        message.setContent(content);
        message.setOriginName(Build.MODEL);
        return message;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("ID", id);
            json.put("Time", time);
            json.put("Content", content);
            json.put("OriginName", originName);
            json.put("CloudID", cloudId);
        } catch (Exception e) {
        }
        return json;
    }

    /**
     * Absent keys give empty strings and a Time of 0, which are the defaults of optString and
     * optLong.
     */
    public static Message fromJson(JSONObject json) {
        if (json == null)
            return null;

        Message message = new Message();
        message.setId(json.optString("ID"));
        message.setTime(json.optLong("Time"));
        message.setContent(json.optString("Content"));
        message.setOriginName(json.optString("OriginName"));
        message.setCloudId(json.optString("CloudID"));
        return message;
    }

    /**
     * Messages match on id only when this one has a non-null id; otherwise the comparison falls
     * back to identity.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Message) {
            Message that = (Message) obj;
            if (this.id != null && that != null) {
                return this.id.equals(that.id);
            }
        }
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return "id:" + id + "\n" + "time:" + time + "\n" + "content:" + content + "\n"
                + "origin:" + originName;
    }
}
