/*
 * Lazily created singleton caching two hint flags from the setting_info preference group. Both
 * flags default to true when unset, are read once at construction, and each setter persists the
 * value before updating the cached field.
 */
package com.pelnemex.phonemanager.data;

import com.pelnemex.common.util.SharedPrefs;

/**
 * FAB提示设置
 */
public class FabHintSettings {

    private static class InstanceHolder {
        public static final FabHintSettings INSTANCE = new FabHintSettings();
    }

    public static FabHintSettings getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private SharedPrefs prefs = SharedPrefs.getInstance();

    private boolean fabConnectHint;

    private boolean fabDisconnectHint;

    private FabHintSettings() {
        loadSettings();
    }

    private void loadSettings() {
        fabConnectHint = prefs.get("setting_info", "FabConnectHint", true);
        fabDisconnectHint = prefs.get("setting_info", "FabDisconnectHint", true);
    }

    public boolean isFabConnectHint() {
        return fabConnectHint;
    }

    /**
     * The same setting_info group is also used by AppSettings, so key names here must stay
     * distinct from its keys.
     */
    public void setFabConnectHint(boolean fabHint) {
        prefs.put("setting_info", "FabConnectHint", fabHint);
        this.fabConnectHint = fabHint;
    }

    public boolean isFabDisconnectHint() {
        return fabDisconnectHint;
    }

    public void setFabDisconnectHint(boolean fabHint) {
        prefs.put("setting_info", "FabDisconnectHint", fabHint);
        this.fabDisconnectHint = fabHint;
    }
}
