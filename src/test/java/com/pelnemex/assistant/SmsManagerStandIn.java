package com.pelnemex.assistant;

import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;

/**
 * Test stand-in for the radio's SMS service, which Robolectric lacks: a text is split into parts
 * of 160 characters; sending is recorded by Robolectric's own SmsManager shadow.
 */
@Implements(SmsManager.class)
public class SmsManagerStandIn extends ShadowSmsManager {
    @Implementation
    protected ArrayList<String> divideMessage(String text) {
        ArrayList<String> parts = new ArrayList<>();
        for (int i = 0; i < text.length(); i += 160) {
            parts.add(text.substring(i, Math.min(text.length(), i + 160)));
        }
        return parts;
    }
}
