/*
 * Returns a random UUID as 32 hex characters with the dashes removed; it serves as the envelope
 * and call id.
 */
package com.pelnemex.airmore.iJetty.util;

import java.util.UUID;

public class IdUtil {

    public static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
