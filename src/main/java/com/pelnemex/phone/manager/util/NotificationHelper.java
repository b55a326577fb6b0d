package com.pelnemex.phone.manager.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/** The foreground notification of the older HTTP service, when one is set and enabled. */
public class NotificationHelper {
	public static final int NOTIFICATION_ID = 1231;
	public static Notification notification;
	public static boolean enabled;

	public static void cancel(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
	}
}
