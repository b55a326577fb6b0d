/*
 * Runs WifiConnectService on a real loopback port. A free port goes into the static
 * AppConfig.socketPort, WifiConnectService.start queues a service intent, and Robolectric builds
 * the service from it. answers checks that the port speaks the app's protocol by sending a
 * ten-byte request and reading the reply. The test retries on a new port up to four times, then
 * destroys the service and expects connections to be refused.
 */
package com.pelnemex.phone.manager.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelnemex.assistant.AppContext;
import com.pelnemex.assistant.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class OlderWifiConnectServiceTest {

    /** True when the app's code link answers command 107 on the port, not just any TCP connection. */
    private static boolean answers(int port) throws Exception {
        // Up to 50 attempts 100 ms apart while the connection is refused; once connected, the
        // first reply decides, and any other I/O error, including the 5 s read timeout, gives
        // false.
        for (int i = 0; i < 50; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                s.setSoTimeout(5000);
                // Sends ten bytes with 107 in the second; the reply must be the short 107 followed
                // by the long 1.
                s.getOutputStream().write(new byte[]{0, 107, 0, 0, 0, 0, 0, 0, 0, 0});
                DataInputStream in = new DataInputStream(s.getInputStream());
                return in.readShort() == 107 && in.readLong() == 1L;
            } catch (ConnectException e) {
                Thread.sleep(100);
            } catch (IOException e) {
                return false;
            }
        }
        return false;
    }

    private static ServiceController<WifiConnectService> start() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            AppConfig.socketPort = s.getLocalPort();
        }
        WifiConnectService.start(RuntimeEnvironment.getApplication());
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return Robolectric.buildService(WifiConnectService.class, start).create().startCommand(0, 1);
    }

    @Test
    public void startOpensTheCodeLinkPortAndDestroyClosesIt() throws Exception {
        // Initialises AppContext with the test application only when no context is set, so a
        // context left by an earlier test is kept.
        if (AppContext.getContext() == null) {
            AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        }
        ServiceController<WifiConnectService> controller = start();
        // the port was free when picked, yet another process may bind it first: then start again on another
        for (int attempt = 1; attempt < 5 && !answers(AppConfig.socketPort); attempt++) {
            controller.destroy();
            controller = start();
        }
        assertTrue(answers(AppConfig.socketPort));
        controller.destroy();
        // Gives the listener 300 ms to close before probing.
        Thread.sleep(300);
        boolean refused = false;
        // Only ConnectException counts as closed; a successful connect leaves refused false and
        // fails the assert.
        try (Socket s = new Socket("127.0.0.1", AppConfig.socketPort)) {
            refused = false;
        } catch (ConnectException e) {
            refused = true;
        }
        assertTrue(refused);
    }
}
