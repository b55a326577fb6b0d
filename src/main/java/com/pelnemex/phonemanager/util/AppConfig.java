package com.pelnemex.phonemanager.util;

/**
 * Build values read from the manifest meta-data by GlobalApplication.
 */
public class AppConfig {
    public static String buildDate;
    public static String category;
}
