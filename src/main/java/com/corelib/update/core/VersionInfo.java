package com.corelib.update.core;

import java.util.Map;

/**
 * A version offered by the update server: its name, the APK's address and a description per
 * language key ("en", "zh", ...).
 */
public class VersionInfo {
    public String version;
    public String url;
    public Map<String, String> descriptions;
}
