/*
 * Connects the host app to CallbackHolder. registerCallbacks creates one anonymous implementation
 * for each of five callbacks and stores it in the shared holder, and SDK code that reads the
 * holder then reaches host features through them. This must run before any CallbackHolder getter
 * is used, or those getters return null. StatusListener is not set here. The providers read the
 * global application context rather than the context argument.
 */
package com.pelnemex.airmore.hostbridge;

import android.app.Activity;
import android.content.Context;

import com.pelnemex.airmore.activity.AuthDialogHostActivity;
import com.pelnemex.airmore.activity.MPHostActivity;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phonemanager.GlobalApplication;

/**
 * Implements callbacks for accessing host app functions.
 */
public class HostCallbackInstaller {

    private static class CallbackInstallerHolder {

        public static final HostCallbackInstaller instance = new HostCallbackInstaller();
    }

    public static HostCallbackInstaller getInstance() {
        return CallbackInstallerHolder.instance;
    }

    public void registerCallbacks(Context context) {
        //Provide the foreground notification
        CallbackHolder.NotificationProvider notificationProvider = new CallbackHolder.NotificationProvider() {
            @Override
            public NotificationData getNotificationData() {
                // Each request goes through ForegroundNotifier, which builds a new
                // NotificationData and replaces the one it held before.
                return ForegroundNotifier.getInstance().createNotificationData();
            }
        };
        CallbackHolder.getInstance().setNotificationProvider(notificationProvider);

        //Provide top-level activity
        CallbackHolder.ActivityProvider activityProvider = new CallbackHolder.ActivityProvider() {
            @Override
            public Activity getActivity() {
                com.base.app.manager.ActivityStackManager activityStack = com.base.app.manager.ActivityStackManager.getInstance();
                // Returns null when no activity is tracked, so callers must handle having no
                // activity.
                if (activityStack.getActivityList().size() < 1) {
                    return null;
                }
                return activityStack.currentActivity();
            }
        };
        CallbackHolder.getInstance().setActivityProvider(activityProvider);

        //Launch the host activity
        CallbackHolder.HostLauncher hostLauncher = new CallbackHolder.HostLauncher() {
            @Override
            public void launchMainActivity() {
                MPHostActivity.start();
            }
        };
        CallbackHolder.getInstance().setHostLauncher(hostLauncher);

        //Provide the name of the mobile phone album, song album
        CallbackHolder.AlbumNameProvider albumNameProvider = new CallbackHolder.AlbumNameProvider() {
            @Override
            public String getPhotoAlbumName() {
                // Resolved on every call, so the name follows the resources in effect at that
                // moment.
                return GlobalApplication.getAppContext().getString(R.string.my_photo_album);
            }

            @Override
            public String getMusicAlbumName() {
                // Like the photo album name, this is resolved again on each call from the
                // application context.
                return GlobalApplication.getAppContext().getString(R.string.my_music_album);
            }
        };
        CallbackHolder.getInstance().setAlbumNames(albumNameProvider);

        //Show the authorization dialog
        CallbackHolder.AuthListener authListener = new CallbackHolder.AuthListener() {
            @Override
            public void onAuthRequested(String ipAddr) {
                // Hands the requesting IP address to an activity that shows the authorization
                // dialog.
                AuthDialogHostActivity.start(ipAddr);
            }
        };
        CallbackHolder.getInstance().setAuthListener(authListener);
    }
}
