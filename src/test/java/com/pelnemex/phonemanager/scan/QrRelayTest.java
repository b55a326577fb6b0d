/*
 * Starts a local relay WebSocket server on a free port, points the app at it through the
 * pm.relay.host system property, and hands QrScanHandler a scanned code with three colon-separated
 * fields. It then waits for the relay to receive the scan. Finally it checks the code text, the
 * web server port sent with it, and that the last field became the device serial number.
 */
package com.pelnemex.phonemanager.scan;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.pelnemex.airmore.data.DeviceInfo;
import com.pelnemex.airmore.iJetty.server.WebService;
import com.pelnemex.phone.manager.R;

import org.eclipse.jetty.server.Server;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import standin.RelayServer;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class QrRelayTest {

    @Test
    public void aRelayCodeOpensTheRelaySocketAndSendsTheScan() throws Exception {
        RelayServer relay = new RelayServer();
        Server server = StandIn.start(relay, 0);
        // The property takes only host and port, so the scheme prefix of the server's URL is cut
        // off.
        System.setProperty("pm.relay.host", StandIn.url(server, "ws").substring("ws://".length()));
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            String code = "airmore:f3a9c2:SN42";
            QrScanHandler.handleScanResult(activity, 1, R.id.return_scan_result,
                    new Result(code, null, null, BarcodeFormat.QR_CODE));
            // Waits up to 10 s; a null result then fails on getString rather than on the
            // assertion.
            JSONObject scan = relay.scans.poll(10, TimeUnit.SECONDS);
            assertEquals(code, scan.getString("QRCode"));
            assertEquals(WebService.port, scan.getInt("Port"));
            assertEquals("SN42", DeviceInfo.getInstance().getSn());
        } finally {
            // Cleared in finally, so later tests in the same JVM do not reach this server once it
            // has stopped.
            System.clearProperty("pm.relay.host");
            server.stop();
        }
    }
}
