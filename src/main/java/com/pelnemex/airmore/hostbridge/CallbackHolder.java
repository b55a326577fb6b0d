/*
 * Process-wide registry of six host-supplied callbacks, each kept in its own field behind a plain
 * setter and getter pair. The single instance is created the first time getInstance runs, through
 * the nested holder class. Each getter returns whatever was last set and returns null until its
 * setter has been called, so registration has to happen before any getter is used.
 */
package com.pelnemex.airmore.hostbridge;

import android.app.Activity;

/**
 * AirMore SDK Holds callbacks for accessing host apps.
 */
public class CallbackHolder {

    /**
     * The implementation registered by HostCallbackInstaller builds a fresh notification on every
     * call instead of returning a stored one.
     */
    public interface NotificationProvider {
        NotificationData getNotificationData();
    }

    /**
     * Each call to setNotificationProvider replaces the previous provider without notifying it.
     */
    private NotificationProvider notificationProvider;

    public void setNotificationProvider(NotificationProvider provider) {
        this.notificationProvider = provider;
    }

    public NotificationProvider getNotificationProvider() {
        return notificationProvider;
    }

    public interface ActivityProvider {
        Activity getActivity();
    }

    private ActivityProvider activityProvider;

    public void setActivityProvider(ActivityProvider provider) {
        this.activityProvider = provider;
    }

    public ActivityProvider getActivityProvider() {
        return activityProvider;
    }

    public interface HostLauncher {
        void launchMainActivity();
    }

    private HostLauncher hostLauncher;

    public void setHostLauncher(HostLauncher launcher) {
        this.hostLauncher = launcher;
    }
    public HostLauncher getHostLauncher() {
        return hostLauncher;
    }

    public interface AlbumNameProvider {
        String getPhotoAlbumName();
        String getMusicAlbumName();
    }

    private AlbumNameProvider albumNames;

    public void setAlbumNames(AlbumNameProvider names) {
        this.albumNames = names;
    }

    public AlbumNameProvider getAlbumNames() {
        return albumNames;
    }

    /**
     * Receives the address of the peer that asked for authorization.
     */
    public interface AuthListener {
        void onAuthRequested(String ipAddr);
    }
    private AuthListener authListener;

    public void setAuthListener(AuthListener listener) {
        this.authListener = listener;
    }

    public AuthListener getAuthListener() {
        return authListener;
    }

    public interface StatusListener {
        void onStatusChanged(int type, String extra);
    }
    private StatusListener statusListener;

    public void setStatusListener(StatusListener listener) {
        this.statusListener = listener;
    }

    public StatusListener getStatusListener() {
        return statusListener;
    }

    /**
     * The JVM initializes this class only on the first getInstance call, and it does so once even
     * when callers run concurrently, so exactly one CallbackHolder exists.
     */
    private static class InstanceHolder {

        public static final CallbackHolder instance = new CallbackHolder();
    }

    public static CallbackHolder getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the holder.
     */
    private CallbackHolder() {}
}
