/*
 * Checks two paths on the main screen. The USB-debug dialog's yes button must open developer
 * settings, and a connection event sent through the EventDispatcher singleton must finish the
 * screen. The singleton keeps its connected state between tests, so tearDown resets it.
 */
package com.pelnemex.phone.manager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.pelnemex.assistant.event.EventDispatcher;
import com.pelnemex.phone.manager.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The connected flag set in the test stays on the EventDispatcher singleton, so it is reset
     * after each test.
     */
    @After
    public void tearDown() {
        EventDispatcher.getInstance().setConnected(false);
    }

    @Test
    public void usbDebugDialogOpensDeveloperOptionsAndAConnectionClosesTheScreen() throws Exception {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        screen.findViewById(R.id.btn_usb_debug).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_yes).performClick();
        Intent next;
        String action = null;
        // Several activities may be started; the loop drains them all and keeps the action of the
        // last one.
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            action = next.getAction();
        }
        assertEquals("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS", action);

        // The connected flag and connect mode 1 are set before the event is sent.
        EventDispatcher.getInstance().setConnected(true);
        EventDispatcher.getInstance().setConnectMode(1);
        EventDispatcher.getInstance().dispatch("SWITCH_CONNECT_LAYOUT", "");
        // The screen finishes later through the main looper, so the loop idles it every 50 ms, for
        // up to 40 rounds (about 2 s).
        for (int i = 0; i < 40 && !screen.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(screen.isFinishing());
    }
}
