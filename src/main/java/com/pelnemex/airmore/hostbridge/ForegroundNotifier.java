/*
 * Builds the Android Notification used while the service runs in the foreground.
 * createNotificationData replaces the stored NotificationData with a new object, fills it through
 * showForegroundNotification and returns it. Because the field lives in a singleton, each call
 * drops the previous object. If building throws, the error is logged and the returned data keeps a
 * null notification.
 */
package com.pelnemex.airmore.hostbridge;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.pelnemex.common.bitmap.BitmapUtils;
import com.pelnemex.common.log.Logger;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phonemanager.GlobalApplication;
import com.pelnemex.phonemanager.ui.activity.HomeActivity;

public class ForegroundNotifier {

    private NotificationData notificationData;

    private ForegroundNotifier()
    {
        notificationData = null;
    }

    private static class ForegroundNotifierHolder {

        public static final ForegroundNotifier instance = new ForegroundNotifier();
    }

    public static ForegroundNotifier getInstance() {
        return ForegroundNotifierHolder.instance;
    }

    public NotificationData createNotificationData() {
        // This must be assigned before showForegroundNotification runs, because that method writes
        // into this field.
        notificationData = new NotificationData();
        notificationData.notificationId = 1010;
        showForegroundNotification();
        return notificationData;
    }

    /**
     * Start foreground notification
     */
    private void showForegroundNotification() {
        try {
            Context context = GlobalApplication.getAppContext();
            Intent notificationIntent = new Intent(context, HomeActivity.class);
            // NEW_TASK is set because the intent is built from the application context, which has
            // no task of its own.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 1010 with FLAG_UPDATE_CURRENT makes repeated calls update the same
            // PendingIntent instead of adding a second one.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1010, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.mipmap.logo_pm);
            // The large icon is added only on API 21 and above, and lower versions show just the
            // small icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setLargeIcon(BitmapUtils.drawableToBitmap(context.getResources().getDrawable(R.mipmap.logo_pm)));
            }

            builder.setContentTitle(context.getString(R.string.app_name));
            builder.setContentText(context.getString(R.string.notification_message));
            builder.setContentIntent(pendingIntent);
            builder.setWhen(System.currentTimeMillis());
            // Tapping the notification opens HomeActivity but leaves the notification in place.
            builder.setAutoCancel(false);

            notificationData.notification = builder.build();
            // Also writes the legacy icon field directly on the built Notification.
            notificationData.notification.icon = R.mipmap.logo_pm;
        } catch (Exception e) {
            Logger.error(e, "startForegroundNotification fail");
        }

    }
}
