package com.pelnemex.airmore.iJetty.session;

import android.content.SharedPreferences;

import com.pelnemex.airmore.event.EventCenter;
import com.pelnemex.airmore.iJetty.server.WebService;
import com.pelnemex.common.util.SharedPrefs;

public class SessionState {

    public static void clear(){
        SharedPreferences.Editor prefEditor = SharedPrefs.getInstance().edit("base_info");
        prefEditor.putString("Last_RemoteAddr", "");
        prefEditor.putLong("Last_RequestTime", 0);
        SharedPrefs.getInstance().commit(prefEditor);
        WebService.remoteAddr = "";
        WebService.lastRequestTime = 0;
        EventCenter.getInstance().setConnected(false);
    }

    public static void recordClient(String addr) {
        SharedPreferences.Editor prefEditor = SharedPrefs.getInstance().edit("base_info");
        prefEditor.putString("Last_RemoteAddr", addr);
        prefEditor.putLong("Last_RequestTime", System.currentTimeMillis());
        SharedPrefs.getInstance().commit(prefEditor);
        WebService.remoteAddr = addr;
        WebService.lastRequestTime = System.currentTimeMillis();
        EventCenter.getInstance().setConnected(true);
    }

}
