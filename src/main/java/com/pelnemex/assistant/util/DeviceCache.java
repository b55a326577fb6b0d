package com.pelnemex.assistant.util;

/**
 * Values of the device that are read once and kept for the process.
 */
public class DeviceCache {
    public static String screenResolution;
    public static String macAddress;
}
