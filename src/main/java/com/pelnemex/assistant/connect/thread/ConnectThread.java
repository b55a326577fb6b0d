package com.pelnemex.assistant.connect.thread;

import android.app.Activity;

import com.pelnemex.assistant.iJetty.server.WebService;
import com.pelnemex.assistant.util.ByteUtils;
import com.pelnemex.common.log.Logger;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Runs the connection that a scanned PC code {type, ip, port} asks for: it starts the HTTP
 * service and tells the PC at ip:port, with the code-link "open" packet (command 107, content 1),
 * that the phone is ready; the PC then reaches the phone at the address of this connection.
 */
public class ConnectThread extends Thread {
    private final Activity context;
    private final String code;

    public ConnectThread(Activity context, String code) {
        this.context = context;
        this.code = code;
    }

    @Override
    public void run() {
        Socket socket = new Socket();
        try {
            JSONObject json = new JSONObject(code);
            WebService.start(context.getApplicationContext());
            socket.connect(new InetSocketAddress(json.getString("ip"), json.getInt("port")), 10000);
            OutputStream output = socket.getOutputStream();
            output.write(ByteUtils.appendLong(ByteUtils.toBytes((short) 107), 1L));
            output.write(ByteUtils.toBytes((byte) 1));
            output.flush();
            Logger.info("ConnectThread connected : " + code);
        } catch (Exception e) {
            Logger.error("ConnectThread : " + e.getMessage());
        } finally {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }
}
