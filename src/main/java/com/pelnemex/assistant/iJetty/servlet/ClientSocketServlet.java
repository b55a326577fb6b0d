/*
 * Runs a WebSocket endpoint for screen capture. Each connection gets a ClientSocket kept in a
 * static list shared by every instance, and broadcast sends the same bytes to every open
 * connection in that list. Clients send text commands to request capture, change the capture size,
 * or take a screenshot that is saved under StorageUtil.screenShotDir, with the saved path
 * announced to all clients. Opening a connection requests capture through the registered
 * MediaStarter on Android 5.0 and later. Closing the last connection releases the
 * ScreenCaptureManager.
 */
package com.pelnemex.assistant.iJetty.servlet;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import com.pelnemex.assistant.iJetty.files.ScreenShotHandler;
import com.pelnemex.assistant.callback.ListenerRegistry;
import com.pelnemex.assistant.screen.ScreenCaptureManager;
import com.pelnemex.assistant.screen.ScreenReader;
import com.pelnemex.assistant.util.StorageUtil;
import com.pelnemex.common.StringUtils;
import com.pelnemex.common.bitmap.BitmapUtils;
import com.pelnemex.common.log.Logger;
import com.pelnemex.common.thread.BackgroundExecutor;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketServlet;

public class ClientSocketServlet extends WebSocketServlet {
    /**
     * Copy-on-write so broadcast can iterate while sockets are added or removed on other threads.
     */
    private static List<ClientSocket> clients = new CopyOnWriteArrayList<>();

    public ClientSocketServlet() {
    }

    @Override
    public WebSocket doWebSocketConnect(HttpServletRequest request, String s) {
        Logger.info("doWebSocketConnect");
        ClientSocket clientSocket = new ClientSocket();
        clients.add(clientSocket);
        return clientSocket;
    }

    public static List<ClientSocket> getClients() {
        return clients;
    }

    /**
     * Closes the connection first if it is still open, then drops the socket from the broadcast
     * list.
     */
    public static void removeClient(ClientSocket clientSocket) {
        Logger.info("removeClient");

        WebSocket.Connection connection = clientSocket.getConnection();
        if (connection != null && connection.isOpen()) {
            connection.close();
        }

        clients.remove(clientSocket);
    }

    public static void stopCapture() {
        // Stop recording
        ScreenCaptureManager.getInstance().release();
    }



    public class ClientSocket implements WebSocket.OnTextMessage {
        private WebSocket.Connection connection;
        /**
         * Volatile because it is set on the message thread and cleared on a BackgroundExecutor
         * thread; while it is true, further screenshot commands are ignored.
         */
        private volatile boolean capturing = false;

        @Override
        public void onMessage(String data) {
            Logger.info("onMessage ：" + data);

            if (TextUtils.isEmpty(data)) {
                return;
            }

            if (data.startsWith("cmd-Refresh-Req:")) {
                //Refresh
                if (!ScreenCaptureManager.getInstance().isRunning()) {
                    // Only asks for capture when none is running.
                    requestCapture();
                }

            } else if (data.startsWith("cmd-Resolution-Req:")) {
                //Set resolution
                String resStr = data.replace("cmd-Resolution-Req:", "");

                if (StringUtils.isNumeric(resStr)) {
                    int ratio = Integer.valueOf(resStr);
                    int width = 1;
                    // Worked example with a 1080 by 1920 screen: "540" gives width 540 and height
                    // 1920*540/1080 = 960, "2000" is clamped to width 1080 and height 1920, and
                    // "0" keeps width 1, where integer division gives height 1.
                    // ScreenReader.screenWidth must be nonzero for the division below.
                    if (ratio >= 1) {
                        if (ratio > ScreenReader.screenWidth) {
                            width = ScreenReader.screenWidth;
                        } else {
                            width = ratio;
                        }
                    }
                    int height = ScreenReader.screenHeight * width / (ScreenReader.screenWidth);

                    ScreenCaptureManager.getInstance().changeSize(width, height);
                }
            } else if (data.startsWith("cmd-PickAndSave-Req:")
                    && !capturing) {
                capturing = true;
                //Screenshot
                ScreenCaptureManager.getInstance().captureScreenshot(new ScreenCaptureManager.ScreenshotCallback() {
                    @Override
                    public void onScreenshot(final Bitmap bitmap) {
                        // Saving runs off the callback thread, and the bitmap is recycled right
                        // after being written, so it must not be used afterwards.
                        BackgroundExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (bitmap != null) {
                                    //save
                                    String filePath = StorageUtil.screenShotDir + File.separator
                                            + ScreenShotHandler.buildScreenshotFileName();
                                    BitmapUtils.save(bitmap, filePath, 100);
                                    bitmap.recycle();

                                    Logger.info("ScreenShot image save path ：" + filePath);
                                    broadcast("cmd-PickAndSave-Resp:" + filePath);
                                } else {
                                    // A null bitmap is reported to every client as path "0".
                                    broadcast("cmd-PickAndSave-Resp:0");
                                }

                                // Cleared only after the result is broadcast, so the next
                                // screenshot command is accepted from then on.
                                capturing = false;
                            }
                        });
                    }
                });
            }
        }

        @Override
        public void onOpen(WebSocket.Connection connection) {
            Logger.info("onOpen MaxIdleTime : " + connection.getMaxIdleTime());

            this.connection = connection;

            // Below API 21 every connected client is told "cmd-MpSupport-Resp:0" and no capture is
            // requested.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                broadcast("cmd-MpSupport-Resp:0");
            } else {
                requestCapture();
            }
        }

        private void requestCapture() {
            ListenerRegistry.MediaStarter mediaStarter = ListenerRegistry.getInstance().getMediaStarter();
            if (mediaStarter != null) {
                mediaStarter.start();
            }
        }

        @Override
        public void onClose(int closeCode, String message) {
            Logger.info("onClose");

            removeClient(this);

            // Capture stops only when no client is left.
            if (getClients().size() < 1) {
                stopCapture();
            }
        }

        public WebSocket.Connection getConnection() {
            return connection;
        }
    }


    public static void broadcast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            // getBytes uses the platform default charset.
            broadcastBytes(msg.getBytes());
        }
    }

    public static void broadcastBytes(byte[] msg) {
        if (msg == null || msg.length == 0) {
            return;
        }

        // A send failure on one connection is logged and the loop goes on to the others;
        // connections that are null or no longer open are skipped.
        for (ClientSocket clientSocket : clients) {
            WebSocket.Connection connection = clientSocket.getConnection();
            if (connection != null) {
                try {
                    if (connection.isOpen()) {
                        connection.sendMessage(msg, 0, msg.length);
                    }
                } catch (IOException e) {
                    Logger.warn("sendMessage() exception : " + e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

}
