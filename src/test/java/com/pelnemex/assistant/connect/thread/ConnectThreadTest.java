/*
 * The PC's part of a scanned connection is played here. A local ServerSocket's port goes into the
 * QR code JSON, and the scan handler gets that result as if the camera had decoded it. The test
 * then reads the phone's reply on the accepted socket and checks that a WebService start was
 * requested.
 */
package com.pelnemex.assistant.connect.thread;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.pelnemex.assistant.iJetty.server.WebService;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phonemanager.scan.QrScanHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class ConnectThreadTest {

    @Test
    public void scannedPcCodeStartsTheServerAndTellsThePc() throws Exception {
        // Port 0 picks a free port. The 20 s timeout makes accept fail rather than hang if the
        // phone never connects.
        ServerSocket pc = new ServerSocket(0);
        pc.setSoTimeout(20000);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String code = "{\"type\":1,\"ip\":\"127.0.0.1\",\"port\":" + pc.getLocalPort() + "}";

        QrScanHandler.handleScanResult(activity, 1, R.id.return_scan_result,
                new Result(code, null, null, BarcodeFormat.QR_CODE));

        Socket phone = pc.accept();
        DataInputStream in = new DataInputStream(phone.getInputStream());
        // The reply is 11 bytes: the short 107, the long 1 and a byte 1. This is the same layout
        // AssistantClient reads after sending command 107.
        assertEquals(107, in.readShort());
        assertEquals(1L, in.readLong());
        assertEquals(1, in.readByte());
        phone.close();
        pc.close();
        // Under Robolectric a started service is only recorded, not run, so the test checks the
        // recorded intent's component.
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(WebService.class.getName(), started.getComponent().getClassName());
    }
}
