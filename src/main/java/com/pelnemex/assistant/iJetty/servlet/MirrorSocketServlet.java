/*
 * Accepts WebSocket connections for screen mirroring and keeps each MirrorClient in a static
 * copy-on-write list. Captured data goes out as binary frames to every open connection through
 * broadcast, and text replies go out through broadcastText or broadcast(String). Clients send text
 * commands with the prefixes "cmd-Refresh-Req:", "cmd-Resolution-Req:" and "cmd-PickAndSave-Req:",
 * which request a frame, resize the capture or save a screenshot. When the last client closes,
 * ScreenCaptureManager stops capturing.
 */
package com.pelnemex.assistant.iJetty.servlet;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import com.pelnemex.assistant.AppContext;
import com.pelnemex.airmore.hostbridge.CallbackHolder;
import com.pelnemex.assistant.iJetty.files.ScreenShotHandler;
import com.pelnemex.airmore.screen.ScreenCaptureManager;
import com.pelnemex.airmore.screen.ScreenReader;
import com.pelnemex.assistant.util.StorageUtil;
import com.pelnemex.common.StringUtils;
import com.pelnemex.common.bitmap.BitmapUtils;
import com.pelnemex.common.log.Logger;
import com.pelnemex.common.thread.BackgroundExecutor;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketServlet;

public class MirrorSocketServlet extends WebSocketServlet {
    private static List<MirrorSocketServlet.MirrorClient> clients = new CopyOnWriteArrayList<>();

    public WebSocket doWebSocketConnect(HttpServletRequest request,
                                        String protocol) {
        Logger.info("doWebSocketConnect");

        MirrorSocketServlet.MirrorClient client = new MirrorSocketServlet.MirrorClient();
        clients.add(client);
        return client;
    }

    public static List<MirrorSocketServlet.MirrorClient> getClients() {
        return clients;
    }

    public static void removeClient(MirrorSocketServlet.MirrorClient mirrorClient) {
        Logger.info("removeClient");
        WebSocket.Connection connection = mirrorClient.getConnection();

        if (connection != null && connection.isOpen()) {
            connection.close();
        }
        clients.remove(mirrorClient);
    }

    public static void stopCapture() {
        ScreenCaptureManager.getInstance().stopCapture();
    }


    public static void broadcast(String input) {
        if (TextUtils.isEmpty(input)) {
            return;
        }

        // The text goes out as a binary frame of the string's bytes in the platform default
        // charset; broadcastText sends a text frame instead.
        broadcast(input.getBytes());
    }

    public static void broadcastText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        for (MirrorClient client : clients) {
            WebSocket.Connection conn = client.getConnection();
            try {
                if (conn != null && conn.isOpen()) {
                    conn.sendMessage(text);
                }
            } catch (IOException e) {
                Logger.error("sendMessage() exception : " + e.toString());
            }
        }
    }

    public static void broadcast(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }

        MirrorSocketServlet.MirrorClient client;
        WebSocket.Connection conn;
        // The iterator walks a snapshot of the copy-on-write list, so clients added or removed
        // during the loop do not affect it.
        for (Iterator iterator = clients.iterator(); iterator.hasNext(); ) {
            client = (MirrorClient) iterator.next();
            conn = client.getConnection();
            if (conn != null) {
                try {
                    if (conn.isOpen()) {
                        conn.sendMessage(data, 0, data.length);
                    }
                } catch (IOException e) {
                    Logger.error("sendMessage() exception : " + e.toString());
                    e.printStackTrace();
                }
            }
        }
    }


    public class MirrorClient implements WebSocket.OnTextMessage {

        private WebSocket.Connection connection;
        /**
         * Allows only one screenshot per client at a time. The flag is set before the request and
         * cleared after saving, and PickAndSave commands that arrive in between are ignored
         * without any reply.
         */
        private boolean screenshotPending = false;

        public void onClose(int closeCode, String message) {
            String msg = ", msg=" + message;
            Logger.debug("MirrorSocketServlet", "onClose -> closeCode=" + closeCode + msg + ", isForeground=" + AppContext.isForeground());
            MirrorSocketServlet.removeClient(this);
            if (MirrorSocketServlet.getClients().size() < 1) {
                MirrorSocketServlet.stopCapture();
            }
        }

        public void onOpen(WebSocket.Connection conn) {
            Logger.info("onOpen MaxIdleTime : " + conn.getMaxIdleTime());
            this.connection = conn;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // On API levels below Lollipop this reply is broadcast to every client, not just
                // the new one, and no frame is requested.
                MirrorSocketServlet.broadcast("cmd-MpSupport-Resp:0");
            } else {
                requestFrame();
            }
        }

        private void requestFrame() {
            CallbackHolder.HostLauncher launcher = CallbackHolder.getInstance().getHostLauncher();
            if (launcher != null) {
                // Frame requests work only by launching the main activity through the host
                // launcher; with no launcher registered, nothing happens.
                launcher.launchMainActivity();
            }
        }

        public void onMessage(String message) {
            Logger.info("onMessage \uff1a" + message);
            if (TextUtils.isEmpty(message)) {
                return;
            }
            if (message.startsWith("cmd-Refresh-Req:")) {
                // A refresh does nothing while capture is already running.
                if (!ScreenCaptureManager.getInstance().isRunning()) {
                    requestFrame();
                }
            } else if (message.startsWith("cmd-Resolution-Req:")) {
                // The prefix is stripped, so "cmd-Resolution-Req:540" leaves "540"; anything
                // non-numeric ends the command with no change.
                String resolution = message.replace("cmd-Resolution-Req:", "");
                int width = 1;
                if (!StringUtils.isNumeric(resolution)) {
                    return;
                }

                width = Integer.valueOf(resolution);
                // Width is clamped to the range 1 to screenWidth, and height keeps the screen's
                // aspect ratio using integer division. On a 1080x1920 screen, 540 gives
                // 540*1920/1080 = 960, and 5000 is clamped to 1080, giving 1920.
                if (width < 1) {
                    width = 1;
                } else if (width > ScreenReader.screenWidth) {
                    width = ScreenReader.screenWidth;
                }
                int newHeight = width * ScreenReader.screenHeight / ScreenReader.screenWidth;
                ScreenCaptureManager.getInstance().resizeCapture(width, newHeight);
            } else if (message.startsWith("cmd-PickAndSave-Req:") && !this.screenshotPending) {
                this.screenshotPending = true;
                ScreenCaptureManager.getInstance().requestScreenshot(new ScreenCaptureManager.ScreenshotCallback() {
                    public void onScreenshot(final Bitmap bitmap) {
                        // Saving runs on BackgroundExecutor, not on the thread that delivers the
                        // screenshot callback.
                        BackgroundExecutor.getInstance().execute(new Runnable() {
                            public void run() {
                                if (bitmap != null) {
                                    String picUrl = StorageUtil.screenShotDir + File.separator + ScreenShotHandler.buildScreenshotFileName();
                                    // The bitmap is written at quality 100 and recycled
                                    // afterwards, so it must not be used after this point.
                                    BitmapUtils.saveBitmap(bitmap, picUrl, 100);
                                    bitmap.recycle();
                                    Logger.info("ScreenShot image save path \uff1a" + picUrl);
                                    // The saved path goes to every connected client, not only the
                                    // one that asked; a null bitmap produces the reply ending in
                                    // 0.
                                    MirrorSocketServlet.broadcast("cmd-PickAndSave-Resp:" + picUrl);
                                } else {
                                    MirrorSocketServlet.broadcast("cmd-PickAndSave-Resp:0");
                                }
                                // Cleared after either outcome so the next PickAndSave command is
                                // accepted.
                                MirrorSocketServlet.MirrorClient.this.screenshotPending = false;
                            }
                        });
                    }
                });
            }
        }

        public WebSocket.Connection getConnection() {
            return this.connection;
        }

    }
}
