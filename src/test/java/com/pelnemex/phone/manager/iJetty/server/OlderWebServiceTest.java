/*
 * Runs the app's HTTP service on a real loopback port. start picks a free port, stores it in the
 * static AppConfig.httpPort, calls WebService.start and builds the service from the intent it
 * queued; status then polls the /msg/ route until it answers. The first test retries on a new port
 * when the service stops itself or nothing answers, then checks battery broadcast handling and
 * that destroy clears the server field. The second test starts the assistant's WebService twice
 * and checks that nothing listens on the port after destroy.
 */
package com.pelnemex.phone.manager.iJetty.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.pelnemex.assistant.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class OlderWebServiceTest {

    /** The status the app's own server answers; -1 when nothing answers or the service stopped itself (port taken). */
    private static int status(ServiceController<WebService> service) throws Exception {
        // Up to 100 tries 100 ms apart while the service has not stopped itself; a refused
        // connection means the server is not up yet, and any other I/O error ends the wait with
        // -1.
        for (int i = 0; i < 100 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppConfig.httpPort + "/msg/").openConnection();
                c.setReadTimeout(5000);
                int code = c.getResponseCode();
                // Self-stop is checked again after the answer, because a reply on a port this
                // service failed to bind comes from something else.
                return shadowOf(service.get()).isStoppedBySelf() ? -1 : code;
            } catch (ConnectException e) {
                Thread.sleep(100);
            } catch (IOException e) {
                return -1;
            }
        }
        return -1;
    }

    private static ServiceController<WebService> start() throws Exception {
        // Port 0 asks the system for a free port; the socket closes before the service binds it,
        // which leaves a short window where another process can take it.
        try (ServerSocket s = new ServerSocket(0)) {
            AppConfig.httpPort = s.getLocalPort();
        }
        WebService.start(RuntimeEnvironment.getApplication());
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric only records the start, so the service is built from the queued intent and
        // given startId 1.
        return Robolectric.buildService(WebService.class, start).create().startCommand(0, 1);
    }

    @Test
    public void startServesThePcRoutesAndTracksTheBatteryUntilDestroyed() throws Exception {
        ServiceController<WebService> controller = start();
        // the port was free when picked, yet another process may bind it first: then start again on another
        for (int attempt = 1; attempt < 5 && status(controller) < 0; attempt++) {
            controller.destroy();
            controller = start();
        }
        assertTrue(status(controller) > 0);
        // The running service is expected to be the one published as WebService.instance.
        assertEquals(controller.get(), WebService.instance);

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 50));
        // The broadcast is delivered on the main looper, so the looper must be idled before the
        // level is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60, AppConfig.batteryLevel);

        controller.destroy();
        // Shutdown completes asynchronously; waits up to 50 × 100 ms for server to become null.
        for (int i = 0; i < 50 && controller.get().server != null; i++) {
            Thread.sleep(100);
        }
        assertEquals(null, controller.get().server);
    }

    /**
     * True when a TCP connection to the port succeeds, whatever is answering.
     */
    private static boolean listening(int port) {
        try (java.net.Socket s = new java.net.Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Test
    public void pcServiceStartedTwiceLeavesNoServerBehindOnceDestroyed() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            AppConfig.httpPort = s.getLocalPort();
        }
        // One service instance receives two start commands; the test passes only if destroy leaves
        // no listener behind after both.
        ServiceController<com.pelnemex.assistant.iJetty.server.WebService> pc = Robolectric
                .buildService(com.pelnemex.assistant.iJetty.server.WebService.class).create().startCommand(0, 1).startCommand(0, 2);
        for (int i = 0; i < 100 && !listening(AppConfig.httpPort); i++) {
            Thread.sleep(50);
        }
        pc.destroy();
        // A fixed 1.5 s wait for shutdown before the port is probed.
        Thread.sleep(1500);
        assertTrue(!listening(AppConfig.httpPort));
    }
}
