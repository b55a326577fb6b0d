/*
 * Connects the assistant library's ListenerRegistry to this app's screens by installing four
 * callbacks: one opens the settings dialog when a permission is required, one drives the
 * default-SMS session, one supplies notification settings and one starts the media host activity.
 * Each callback only forwards to a host activity or to AssistantConfigManager. The single instance
 * is created lazily by the holder class and reached through getInstance.
 */
package com.pelnemex.phone.manager.assistant;

import com.pelnemex.assistant.callback.ListenerRegistry;
import com.pelnemex.assistant.model.NotificationInfo;
import com.pelnemex.phone.manager.activity.DialogHostActivity;
import com.pelnemex.phone.manager.activity.MPHostActivity;

public class AssistantCallbacks {
    public static AssistantCallbacks getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void registerCallbacks() {
        ListenerRegistry.Listener settingsDialog =
                new ListenerRegistry.Listener() {

                    @Override
                    public void onPermissionRequired() {
                        DialogHostActivity.startWithSettingsDialog();
                    }
                };
        ListenerRegistry.getInstance().setSettingsDialogListener(settingsDialog);

        ListenerRegistry.DefaultSmsSession defaultSmsRequest =
                new ListenerRegistry.DefaultSmsSession() {

                    @Override
                    public void release() {
                        DialogHostActivity.restoreSmsPackage();
                    }

                    @Override
                    public boolean isActive() {
                        // Each query calls requestDefaultSmsAndWait and returns its result rather
                        // than reading a stored flag.
                        return DialogHostActivity.requestDefaultSmsAndWait();
                    }
                };
        ListenerRegistry.getInstance().setDefaultSmsListener(defaultSmsRequest);


        ListenerRegistry.NotificationHolder holder =
                new ListenerRegistry.NotificationHolder() {

                    @Override
                    public NotificationInfo getInfo() {
                        // Hands out the one shared NotificationInfo, with id 1020 and foreground
                        // set.
                        return AssistantConfigManager.getInstance().getConfig();
                    }
                };
        ListenerRegistry.getInstance().setNotificationHolder(holder);

        ListenerRegistry.MediaStarter starter =
                new ListenerRegistry.MediaStarter() {

                    @Override
                    public void start() {
                        MPHostActivity.launch();
                    }
                };
        ListenerRegistry.getInstance().setMediaStarter(starter);
    }

    /**
     * The instance is built on the first getInstance call, and class initialization makes that
     * happen once.
     */
    private static class InstanceHolder {
        public static final AssistantCallbacks INSTANCE = new AssistantCallbacks();
    }
}
