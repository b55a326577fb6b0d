/*
 * Process-wide registry for four optional callbacks: a permission-required listener, a default-SMS
 * session, a media starter and a holder that supplies NotificationInfo. Each slot keeps one
 * object; a setter replaces the previous one and a getter returns null until something is set, so
 * callers check before use.
 */
package com.pelnemex.assistant.callback;

import com.pelnemex.assistant.model.NotificationInfo;

public class ListenerRegistry {

    /**
     * Created on the first getInstance call; the private constructor keeps it the only instance.
     */
    private static class InstanceHolder {
        public static final ListenerRegistry instance = new ListenerRegistry();
    }

    public static ListenerRegistry getInstance() {
        return InstanceHolder.instance;
    }

    public interface Listener {
        void onPermissionRequired();
    }

    public interface DefaultSmsSession {
        boolean isActive();

        void release();
    }

    public interface MediaStarter {
        void start();
    }

    public interface NotificationHolder {
        NotificationInfo getInfo();
    }

    private Listener listener;

    private DefaultSmsSession session;

    private NotificationHolder notificationHolder;

    private MediaStarter mediaStarter;

    private ListenerRegistry() {
    }

    public void setSettingsDialogListener(Listener listener) {
        this.listener = listener;
    }

    public Listener getListener() {
        return this.listener;
    }

    /**
     * Passing null clears the slot, and getDefaultSmsSession then returns null.
     */
    public void setDefaultSmsListener(DefaultSmsSession session) {
        this.session = session;
    }

    public DefaultSmsSession getDefaultSmsSession() {
        return this.session;
    }

    public void setNotificationHolder (NotificationHolder holder) {
        this.notificationHolder = holder;
    }

    public NotificationHolder getHolder () {
        return this.notificationHolder;
    }

    public void setMediaStarter (MediaStarter mediaStarter) {
        this.mediaStarter = mediaStarter;
    }

    public MediaStarter getMediaStarter () {
        return mediaStarter;
    }
}
