/*
 * Builds the JSON summary of this phone from values read at call time: model, brand, platform, SDK
 * level, IP address, WebService.port and battery percent. Battery stays at PhoneStatus's initial
 * -1 until a level has been written.
 */
package com.pelnemex.airmore.iJetty.device;

import android.os.Build;

import com.pelnemex.airmore.iJetty.server.WebService;
import com.pelnemex.airmore.util.PhoneStatus;
import com.pelnemex.common.network.NetworkUtils;
import com.pelnemex.phonemanager.GlobalApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a web client on the same network is told about this phone before it pairs.
 */
public class OnlineDeviceInfo {

    public static JSONObject build() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("DeviceName", Build.MODEL);
        json.put("Brand", Build.BRAND);
        json.put("Platform", "Android");
        json.put("SDK", Build.VERSION.SDK_INT);
        json.put("IP", NetworkUtils.getIpAddress(GlobalApplication.getAppContext()));
        json.put("Port", WebService.port);
        json.put("Battery", PhoneStatus.batteryLevel);
        return json;
    }
}
