package com.pelnemex.phone.manager.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelnemex.assistant.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class OlderWifiConnectServiceTest {

    private static boolean accepts(int port) throws Exception {
        for (int i = 0; i < 50; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return true;
            } catch (ConnectException e) {
                Thread.sleep(100);
            }
        }
        return false;
    }

    @Test
    public void startOpensTheCodeLinkPortAndDestroyClosesIt() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            AppConfig.socketPort = s.getLocalPort();
        }
        WifiConnectService.start(RuntimeEnvironment.getApplication());
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<WifiConnectService> controller = Robolectric.buildService(WifiConnectService.class, start)
                .create().startCommand(0, 1);
        assertTrue(accepts(AppConfig.socketPort));
        controller.destroy();
        Thread.sleep(300);
        boolean refused = false;
        try (Socket s = new Socket("127.0.0.1", AppConfig.socketPort)) {
            refused = false;
        } catch (ConnectException e) {
            refused = true;
        }
        assertTrue(refused);
    }
}
