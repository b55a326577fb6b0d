package com.pelnemex.airmore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import com.pelnemex.airmore.event.EventCenter;
import com.pelnemex.airmore.iJetty.server.WebService;
import com.pelnemex.phone.manager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ConnectWebActivityTest {

    @Test
    public void showsTheAddressOnWifiAndClosesOnceTheWebClientIsAccepted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected active network of Wi-Fi type, so the activity sees the phone as
        // being on Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // This is the address the shadow WifiManager reports, and the one expected in tv_ip.
        wifi.setInetAddress(InetAddress.getByName("192.168.1.5"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // EventCenter is a singleton shared across tests, so the disconnected starting state is
        // set explicitly.
        EventCenter.getInstance().setConnected(false);

        ConnectWebActivity activity = Robolectric.buildActivity(ConnectWebActivity.class).setup().get();
        // getNextStartedService returns the earliest recorded start, so WebService must be the
        // first service the activity started.
        assertEquals(WebService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("192.168.1.5:" + WebService.port, ((TextView) activity.findViewById(R.id.tv_ip)).getText().toString());
        assertFalse("- - - -".equals(((TextView) activity.findViewById(R.id.tv_code)).getText().toString()));

        EventCenter.getInstance().setConnected(true);
        EventCenter.getInstance().sendEvent("AUTH_ACCEPT", null);
        // Advancing the main looper's clock by 600 ms runs any delayed work posted in response to
        // the event, including closing the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(activity.isFinishing());
    }
}
