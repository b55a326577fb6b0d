/*
 * Forwards notifications posted by other apps to the shared SinglePoolMessageChannel on Android
 * 4.3 and later, reading each Notification's extras bundle through
 * NotifyMessageBuilder.fromExtras. onCreate builds the ignore list before notifications are
 * handled, and onNotificationPosted drops any package in it, so the listed SMS, phone and dialer
 * apps are not forwarded. Removals are not reported.
 */
package com.pelnemex.airmore.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.IBinder;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;

import com.pelnemex.airmore.iJetty.handler.SinglePoolMessageChannel;
import com.pelnemex.airmore.iJetty.message.NotifyMessageBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 只能从Android 4.3或者更高版本开始有这个功能
 */
@SuppressLint("NewApi")
public class NotifyListenerService extends NotificationListenerService {

    /**
     * Package names whose notifications are skipped; null only until onCreate runs, which
     * onNotificationPosted checks for.
     */
    private List<String> ignoredPackages;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("NotifyListenerService", "onCreate");

        // Built once per service instance, so a default SMS app or dialer changed later is only
        // picked up after the service is recreated.
        ignoredPackages = loadIgnoredPackages();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Log.d("NotifyListenerService", "onNotificationPosted");
        // The catch-all keeps one malformed notification from throwing out of the callback; the
        // failure is only printed.
        try {
            String packageName = sbn.getPackageName();
            Notification notification = sbn.getNotification();
            int id = sbn.getId();
            // This is the API level the accessibility service excludes, so on any device only one
            // of the two services forwards notifications.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && !TextUtils.isEmpty(packageName) && !packageName.equals(getPackageName())) {
                if (ignoredPackages != null && ignoredPackages.contains(packageName)) {
                    return;
                }
                if (notification != null && notification.extras != null) {
                    // The notification id is passed as a string next to the package name, e.g. id
                    // 7 becomes "7".
                    String message = NotifyMessageBuilder.fromExtras(getApplicationContext(), packageName, String.valueOf(id), notification.extras);
                    if (!TextUtils.isEmpty(message)) {
                        SinglePoolMessageChannel.getInstance().postMessage(message);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Log.d("NotifyListenerService", "onDestroy");
        super.onDestroy();
    }

    private List<String> loadIgnoredPackages() {
        List<String> packages = new ArrayList<String>();

        //添加短信包名
        packages.add("com.android.mms");
        // Telephony.Sms.getDefaultSmsPackage exists only from KitKat; on older devices only the
        // fixed package names and the dialers are listed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(this);
            if (!TextUtils.isEmpty(defaultSmsApp)) {
                packages.add(defaultSmsApp);
            }
        }

        //添加电话包名
        packages.add("com.android.phone");
        packages.add("com.android.incallui");
        Intent in = new Intent(Intent.ACTION_DIAL);
        // Every package with an activity resolving ACTION_DIAL (the dialers) is added; a package may
        // appear more than once, which only matters to contains().
        List<ResolveInfo> infos = getPackageManager().queryIntentActivities(in, PackageManager.GET_RESOLVED_FILTER);
        for (ResolveInfo info : infos) {
            packages.add(info.activityInfo.packageName);
        }
        Log.d("NotifyListenerService", "getSmsAndCallApps: " + packages.toString());
        return packages;
    }

}
