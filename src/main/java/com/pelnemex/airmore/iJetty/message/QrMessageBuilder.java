package com.pelnemex.airmore.iJetty.message;

import android.os.Build;

import com.pelnemex.airmore.iJetty.server.WebService;
import com.pelnemex.common.network.NetworkUtils;
import com.pelnemex.phonemanager.GlobalApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request sent to the web client's socket after the phone scanned its QR code; the answer has
 * the key ResponseDevScanQRImage.
 */
public class QrMessageBuilder {

    public static String build(String qrText) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("QRCode", qrText);
        data.put("DeviceName", Build.MODEL);
        data.put("IP", NetworkUtils.getIpAddress(GlobalApplication.getAppContext()));
        data.put("Port", WebService.port);
        JSONObject json = new JSONObject();
        json.put("Key", "DevScanQRImage");
        json.put("Data", data);
        return json.toString();
    }
}
