/*
 * Turns another app's notification into a "Notification" channel message. It reads either the
 * notification's extras bundle or the texts of its views inflated through NotificationViews. Both
 * paths end in build, which returns null when the title and the text are both empty, so callers
 * must skip null results. The payload carries package, app label, id, title, content and build
 * time, and MessageBuilder wraps it in the ID/Name/Msg envelope.
 */
package com.pelnemex.airmore.iJetty.message;

import android.app.Notification;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelnemex.airmore.iJetty.util.IdUtil;
import com.pelnemex.airmore.service.NotificationViews;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channel message "Notification" for a notification posted by another app.
 */
public class NotifyMessageBuilder {

    public static String fromExtras(Context context, String packageName, String notifyId, Bundle extras) {
        if (extras == null) {
            return null;
        }
        CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
        // A missing title or text becomes an empty string, so one emptiness check in build covers
        // both.
        return build(context, packageName, notifyId, title == null ? "" : title.toString(), text == null ? "" : text.toString());
    }

    public static String fromNotification(Context context, String packageName, Notification notification) {
        List<String> texts = new ArrayList<>();
        NotificationViews.collectText(NotificationViews.inflate(context, notification), texts);
        String title = texts.size() > 0 ? texts.get(0) : "";
        String text = texts.size() > 1 ? TextUtils.join("\n", texts.subList(1, texts.size())) : "";
        // The ticker text stands in only when no title came from the views.
        if (TextUtils.isEmpty(title) && notification.tickerText != null) {
            title = notification.tickerText.toString();
        }
        // On this path the notification's when timestamp is sent as NotifyID.
        return build(context, packageName, String.valueOf(notification.when), title, text);
    }

    private static String build(Context context, String packageName, String notifyId, String title, String text) {
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(text)) {
            return null;
        }
        JSONObject msg = new JSONObject();
        try {
            msg.put("Package", packageName);
            msg.put("AppName", getAppName(context, packageName));
            msg.put("NotifyID", notifyId);
            msg.put("Title", title);
            msg.put("Content", text);
            // Time is the moment the message is built, not when the notification was posted.
            msg.put("Time", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return MessageBuilder.build(IdUtil.newId(), "Notification", msg);
    }

    /**
     * Falls back to the package name when the package isn't found or its label can't be read.
     */
    private static String getAppName(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return String.valueOf(pm.getApplicationLabel(info));
        } catch (Exception e) {
            return packageName;
        }
    }
}
