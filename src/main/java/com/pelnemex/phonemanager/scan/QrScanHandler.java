/*
 * Routes a decoded QR result to the first of three handlers that accepts it. A brace-delimited
 * text mentioning type, ip and port starts a ConnectThread. A text with one of the recognised
 * colon-separated prefixes starts WebService and sends the code over a WebSocket. Anything else
 * goes to ScanResultHandler. The first two handlers apply only when requestCode is 1, and the JSON
 * path also needs resultCode to equal R.id.return_scan_result.
 */
package com.pelnemex.phonemanager.scan;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelnemex.airmore.data.DeviceInfo;
import com.pelnemex.airmore.iJetty.message.QrMessageBuilder;
import com.pelnemex.airmore.iJetty.server.WebService;
import com.pelnemex.assistant.connect.thread.ConnectThread;
import com.pelnemex.common.log.Logger;
import com.pelnemex.phone.manager.R;
import com.google.zxing.Result;
import com.pelnemex.phone.manager.zxing.result.ScanResultHandler;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二维码处理
 */
public class QrScanHandler {

    /**
     * A null result is ignored. Each try method returns true once it has taken the result, so
     * later handlers run only when earlier ones decline.
     */
    public static void handleScanResult(Activity context, int requestCode, int resultCode, Result result) {
        if (result == null) {
            return;
        }
        if (tryStartFromJson(context, requestCode, resultCode, result)) {
            return;
        }
        if (tryHandleAirmoreScan(context, requestCode, resultCode, result)) {
            return;
        }

        ScanResultHandler.create(context, result).handle();
    }

    private static boolean tryStartFromJson(Activity context, int requestCode, int resultCode, Result result) {
        if (requestCode == 1) {
            String text = result.getText();
            if (!TextUtils.isEmpty(text) && resultCode == R.id.return_scan_result) {
                // The shape test is purely textual: the words may appear anywhere, including
                // inside values. No JSON parsing happens here, and the raw text goes straight to
                // ConnectThread.
                if (text.startsWith("{") && text.endsWith("}") && text.contains("type") && text.contains("ip") && text.contains("port")) {
                    ConnectThread conn = new ConnectThread(context, text);
                    conn.start();
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean tryHandleAirmoreScan(Activity context, int requestCode, int resultCode, Result result) {
        if (requestCode == 1) {
            // Handle scan result
            String text = result.getText();
            Logger.d("scan QR code : " + text);
            // An empty text shows a toast but still returns false, so handleScanResult falls
            // through to ScanResultHandler. The third prefix needs at least four colon-separated
            // fields, such as prefix:HOST:PORT:SN.
            if (TextUtils.isEmpty(text)) {
                Toast.makeText(context, "Scan failed!", Toast.LENGTH_SHORT).show();
            } else if (text.startsWith("airmore:")
                    || (text.startsWith("airmore.") && text.contains(":"))
                    || (text.startsWith("Pelnemex:") && text.split(":").length > 3)) {
                WebService.start(context);
                sendQrToServer(text);
                return true;
            }
        }
        return false;
    }

    private static void sendQrToServer(final String qrText) {
        String[] strs = qrText.split(":");
        StringBuilder urlSb = new StringBuilder();
        if (strs[0].equals("Pelnemex")) {
            urlSb.append("ws://").append(strs[1]).append(":").append(strs[2]);
        } else if (strs[0].equals("airmore")) {
            urlSb.append("ws://").append(System.getProperty("pm.relay.host", "ws-relay.example:8080"));
        } else {
            try {
                urlSb.append("ws://").append(strs[0]).append(":8080");
            } catch (Exception e) {
                Logger.e("AirMore QR code error!!");
                return;
            }
        }
        String url = urlSb.toString();
        Logger.d("QR code sendQrToServer url:" + url);
        // The connection is made asynchronously, and a connection failure is only logged.
        AsyncHttpClient.getDefaultInstance().websocket(
                url, "my-protocol", new AsyncHttpClient.WebSocketConnectCallback() {
                    @Override
                    public void onCompleted(final Exception ex, final WebSocket webSocket) {
                        Logger.d("onCompleted");
                        if (ex != null) {
                            Logger.e(ex, "onCompleted ex");
                            ex.printStackTrace();
                            return;
                        }
                        try {
                            // The serial is everything after the last colon, so a text ending in
                            // :SN123 stores SN123 on DeviceInfo before the message is built.
                            int index = qrText.lastIndexOf(":");
                            String sn = qrText.substring(index + 1, qrText.length());
                            DeviceInfo.getInstance().setSn(sn);

                            // A JSONException from QrMessageBuilder.build is caught below; replies
                            // on this socket go to parseQrResponse.
                            String QrCode = QrMessageBuilder.build(qrText);
                            Logger.d("send QrCode msg : " + QrCode);
                            webSocket.send(QrCode);
                            webSocket.setStringCallback(new WebSocket.StringCallback() {
                                @Override
                                public void onStringAvailable(String s) {
                                    Logger.d("QrCode response msg : " + s);
                                    parseQrResponse(s);
                                }
                            });
                        } catch (JSONException e) {
                            Logger.e(e, "onCompleted Exception");
                            e.printStackTrace();
                        }
                    }
                });
    }

    private static void parseQrResponse(String json) {
        // Null or blank replies are ignored, and malformed JSON is caught and printed.
        if (json == null || json.trim().equals(""))
            return;

        try {
            JSONObject jsonObject = new JSONObject(json);

            if (jsonObject.has("Key")) {
                if (jsonObject.getString("Key").trim().equals("ResponseDevScanQRImage")) {
                    if (jsonObject.has("Data")) {
                        JSONObject data = jsonObject.getJSONObject("Data");

                        if (data.has("Status") && data.getInt("Status") == 1
                                && data.has("ID")) {
                            data.getString("ID");
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
