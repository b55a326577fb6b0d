package com.pelnemex.common;

/**
 * Small string checks.
 */
public class StringUtils {
    /** Characters that a file or folder name may not hold. */
    private static final String ILLEGAL_NAME_CHARS = "\\/:*?\"<>|";

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /** True for a non-empty text of the digits 0-9 only. */
    public static boolean isNumeric(String s) {
        if (isEmpty(s)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) < '0' || s.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    public static boolean isNumber(String s) {
        return isNumeric(s);
    }

    public static boolean containsIllegalChars(String name) {
        for (int i = 0; i < name.length(); i++) {
            if (ILLEGAL_NAME_CHARS.indexOf(name.charAt(i)) >= 0) {
                return true;
            }
        }
        return false;
    }
}
