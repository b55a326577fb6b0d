package com.pelnemex.airmore.util;

/**
 * Phone state kept for the web client; WebService's battery receiver writes the level (percent).
 */
public class PhoneStatus {
    public static int batteryLevel = -1;
}
