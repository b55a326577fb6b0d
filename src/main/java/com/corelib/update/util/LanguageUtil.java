package com.corelib.update.util;

import java.util.Locale;

public class LanguageUtil {

    /**
     * The key of a locale's text in the update descriptions: the language ("en", "de", ...), and
     * "tw" for Chinese as written in Taiwan and Hong Kong.
     */
    public static String getLanguageKey(String locale) {
        if (locale == null) {
            return "en";
        }
        String lower = locale.toLowerCase(Locale.US).replace('-', '_');
        if (lower.startsWith("zh_tw") || lower.startsWith("zh_hk") || lower.contains("hant")) {
            return "tw";
        }
        int end = lower.indexOf('_');
        return end > 0 ? lower.substring(0, end) : lower;
    }
}
