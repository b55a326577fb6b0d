/*
 * Stand-in for the web connection's relay (ws://ws-relay.example:8080, see StandIn): a web socket
 * (sub-protocol "my-protocol") that takes a phone's scan of a web page's QR code
 * ({"Key":"DevScanQRImage","Data":{"QRCode",...}}), keeps its Data in scans and answers
 * {"Key":"ResponseDevScanQRImage","Data":{"Status":1,"ID":n}}; Status 0 for a scan without a code.
 */
package standin;

import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketServlet;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.servlet.http.HttpServletRequest;

public class RelayServer extends WebSocketServlet {
    public final BlockingQueue<JSONObject> scans = new LinkedBlockingQueue<>();

    @Override
    public WebSocket doWebSocketConnect(HttpServletRequest request, String protocol) {
        return new WebSocket.OnTextMessage() {
            private Connection connection;

            @Override
            public void onOpen(Connection connection) {
                this.connection = connection;
            }

            @Override
            public void onClose(int closeCode, String message) {
            }

            @Override
            public void onMessage(String text) {
                try {
                    JSONObject message = new JSONObject(text);
                    if (!"DevScanQRImage".equals(message.optString("Key"))) {
                        return;
                    }
                    JSONObject data = message.optJSONObject("Data");
                    boolean ok = data != null && !data.optString("QRCode").isEmpty();
                    JSONObject answer = new JSONObject().put("Status", ok ? 1 : 0);
                    if (ok) {
                        scans.add(data);
                        answer.put("ID", String.valueOf(scans.size()));
                    }
                    connection.sendMessage(new JSONObject().put("Key", "ResponseDevScanQRImage").put("Data", answer).toString());
                } catch (JSONException | IOException e) {
                    connection.close();
                }
            }
        };
    }
}
