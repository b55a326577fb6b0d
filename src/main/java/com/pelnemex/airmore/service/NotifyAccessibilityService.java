/*
 * Forwards posted notifications to the shared SinglePoolMessageChannel on devices below Android
 * 4.3 (JELLY_BEAN_MR2), reading the Notification carried by each accessibility event; from that
 * level on it ignores the events, and NotifyListenerService's version check covers the same work.
 * Each accepted Notification becomes a string through NotifyMessageBuilder.fromNotification and is
 * posted only when that string is non-empty. onServiceConnected limits delivery to
 * notification-state events.
 */
package com.pelnemex.airmore.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Notification;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import com.pelnemex.airmore.iJetty.handler.SinglePoolMessageChannel;
import com.pelnemex.airmore.iJetty.message.NotifyMessageBuilder;

public class NotifyAccessibilityService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
            CharSequence packageName = event.getPackageName();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // Events with no package name, or from this app itself, are dropped, so the app
                // never forwards its own notifications.
                if (!TextUtils.isEmpty(packageName) && !packageName.equals(getPackageName())) {
                    //ignore sms & phone app
                    if (packageName.equals("com.android.mms") || packageName.equals("com.android.phone") || packageName.equals("com.android.incallui")) {
                        return;
                    }
                    Parcelable parcelableData = event.getParcelableData();
                    // Event data that is not a Notification gives nothing to build a message from,
                    // so the event is ignored.
                    if (parcelableData == null || !(parcelableData instanceof Notification)) {
                        return;
                    }
                    Notification notification = (Notification) parcelableData;
                    String message = NotifyMessageBuilder.fromNotification(getApplicationContext(), packageName.toString(), notification);
                    if (!TextUtils.isEmpty(message)) {
                        SinglePoolMessageChannel.getInstance().postMessage(message);
                    }
                }
            }
        }
    }

    @Override
    public void onInterrupt() {

    }

    @Override
    protected void onServiceConnected() {
        // A fresh info object replaces any configuration the service had; the 100 ms
        // notificationTimeout is the delay, per event type, after the latest event before the
        // service is notified.
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        info.notificationTimeout = 100;
        setServiceInfo(info);
    }
}
