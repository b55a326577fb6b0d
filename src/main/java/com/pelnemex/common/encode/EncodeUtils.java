package com.pelnemex.common.encode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Percent-encoding for header and URL values.
 */
public class EncodeUtils {
    /** UTF-8 percent-encoding (RFC 3986 style: a space is "%20", not "+"). */
    public static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
