/*
 * Keeps a single NotificationInfo, built once with notification id 1020 and foreground enabled,
 * and hands out that same object through a lazily created singleton.
 */
package com.pelnemex.phone.manager.assistant;

import com.pelnemex.assistant.model.NotificationInfo;

public class AssistantConfigManager {
    private NotificationInfo config = null;

    private AssistantConfigManager() {
        config = new NotificationInfo();
        config.notificationId = 1020;
        config.foreground = true;
    }

    /**
     * Returns the shared object, not a copy, so any caller's edits reach every reader.
     */
    public NotificationInfo getConfig() {
        return config;
    }

    public static AssistantConfigManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        public static final AssistantConfigManager INSTANCE =
                new AssistantConfigManager();
    }
}
