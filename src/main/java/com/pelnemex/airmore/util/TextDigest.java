package com.pelnemex.airmore.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * MD5 of a text as lower-case hex; used to match a sent SMS body with the stored row.
 */
public class TextDigest {

    public static String digest(String text) {
        if (text == null) {
            text = "";
        }
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }
}
