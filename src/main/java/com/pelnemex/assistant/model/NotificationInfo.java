package com.pelnemex.assistant.model;

import android.app.Notification;

/**
 * Until a holder fills it, there is no notification, foreground is true and the id is 1020.
 */
public class NotificationInfo {
    public Notification notification = null;
    public boolean foreground = true;
    public int notificationId = 1020;
}
