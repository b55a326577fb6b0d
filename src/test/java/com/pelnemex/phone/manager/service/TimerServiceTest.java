/*
 * Calls TimerService.onStart directly after create and checks its timer. A one-second TimeOut must
 * end in stopSelf, and two starts followed by destroy must leave the static TimerService.pollCount
 * at zero.
 */
package com.pelnemex.phone.manager.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class TimerServiceTest {

    @Test
    public void serviceStopsItselfWhenItsTimeOutHasPassed() throws Exception {
        ServiceController<TimerService> controller = Robolectric.buildService(TimerService.class,
                new Intent().putExtra("TimeOut", 1000L)).create();
        TimerService service = controller.get();
        service.onStart(new Intent().putExtra("TimeOut", 1000L), 1);
        // Up to 60 rounds of 50 ms, three seconds for a one-second timeout, idling the main looper
        // so a stop posted there can run.
        for (int i = 0; i < 60 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aSecondStartKeepsTheOneTimerAndStoppingEndsIt() throws Exception {
        ServiceController<TimerService> controller = Robolectric.buildService(TimerService.class).create();
        controller.get().onStart(new Intent().putExtra("TimeOut", 60000L), 1);
        controller.get().onStart(new Intent().putExtra("TimeOut", 60000L), 2);
        // Sleeps 1.1 s with a 60 s timeout pending, then destroys and waits 1.5 s, so any timer
        // left running after destroy would have time to change pollCount.
        Thread.sleep(1100);
        controller.destroy();
        Thread.sleep(1500);
        assertEquals(0, TimerService.pollCount);
    }
}
