/*
 * Static, mutable settings shared by the app: default socket and HTTP ports, plus device fields
 * set at runtime.
 */
package com.pelnemex.assistant.util;

public class AppConfig {
    public static int socketPort = 22281;
    public static int httpPort = 22283;
    public static int flags;
    public static int batteryLevel;
    public static String serverName;
    public static String serverHost;
}
