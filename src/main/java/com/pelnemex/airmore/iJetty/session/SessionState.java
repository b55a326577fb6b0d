/*
 * Sets and clears the pairing that AuthFilter checks. It writes the address, secret and time both
 * to the "base_info" preferences that WebService restores on start and to WebService's static
 * fields. It also updates the connected flag.
 */
package com.pelnemex.airmore.iJetty.session;

import android.content.SharedPreferences;

import com.pelnemex.airmore.event.EventCenter;
import com.pelnemex.airmore.iJetty.server.WebService;
import com.pelnemex.common.util.SharedPrefs;

import java.math.BigInteger;
import java.security.SecureRandom;

public class SessionState {

    public static void clear(){
        SharedPreferences.Editor prefEditor = SharedPrefs.getInstance().edit("base_info");
        prefEditor.putString("Last_RemoteAddr", "");
        prefEditor.putString("Last_Secret", "");
        prefEditor.putLong("Last_RequestTime", 0);
        SharedPrefs.getInstance().commit(prefEditor);
        WebService.remoteAddr = "";
        WebService.secret = "";
        WebService.lastRequestTime = 0;
        EventCenter.getInstance().setConnected(false);
    }

    public static void recordClient(String addr) {
        // the pairing secret, handed to the client as a cookie
        String secret = String.format("%064x", new BigInteger(256, new SecureRandom()));
        SharedPreferences.Editor prefEditor = SharedPrefs.getInstance().edit("base_info");
        prefEditor.putString("Last_RemoteAddr", addr);
        prefEditor.putString("Last_Secret", secret);
        prefEditor.putLong("Last_RequestTime", System.currentTimeMillis());
        SharedPrefs.getInstance().commit(prefEditor);
        // The static fields take effect for AuthFilter at once; the committed preferences are what
        // restoreState reads after a restart.
        WebService.remoteAddr = addr;
        WebService.secret = secret;
        WebService.lastRequestTime = System.currentTimeMillis();
        EventCenter.getInstance().setConnected(true);
    }

}
