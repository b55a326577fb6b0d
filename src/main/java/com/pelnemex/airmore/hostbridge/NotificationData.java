/*
 * Mutable pair of a notification id and a Notification, starting as id 1010 with none.
 */
package com.pelnemex.airmore.hostbridge;

import android.app.Notification;

public class NotificationData {
    public int notificationId;
    public Notification notification;

    public NotificationData(){
        notification = null;
        notificationId = 1010;
    }
}
