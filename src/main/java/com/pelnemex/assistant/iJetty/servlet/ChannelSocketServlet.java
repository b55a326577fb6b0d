/*
 * Accepts WebSocket connections for the command channel and keeps one ChannelClient per connection
 * in a static list shared by every servlet instance. broadcast, closeAllClients and removeClient
 * all work on that list. Incoming heartbeat text is answered by the client itself, and all other
 * text goes to ChannelMessageHandler. When the last client closes, the app's connection is closed
 * and a SWITCH_CONNECT_LAYOUT event is sent through EventCenter.
 */
package com.pelnemex.assistant.iJetty.servlet;

import android.text.TextUtils;

import com.pelnemex.assistant.AppContext;
import com.pelnemex.assistant.iJetty.handler.MessageChannel;
import com.pelnemex.airmore.event.EventCenter;
import com.pelnemex.airmore.iJetty.handler.ChannelMessageHandler;
import com.pelnemex.common.log.Logger;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketServlet;

public class ChannelSocketServlet extends WebSocketServlet {
    /**
     * Copy-on-write, so loops in broadcast and closeAllClients run over a snapshot and are not
     * disturbed when onClose removes a client on another thread.
     */
    private static List<ChannelClient> clients = new CopyOnWriteArrayList<>();

    public WebSocket doWebSocketConnect(HttpServletRequest request,
                                        String protocol) {
        Logger.debug("ChannelSocketServlet", "doWebSocketConnect");
        ChannelClient client = new ChannelClient();
        // The client is listed before onOpen sets its connection, so anything sending to it must
        // allow for a null connection.
        clients.add(client);
        return client;
    }

    public static List<ChannelClient> getClients() {
        return clients;
    }

    public static void removeClient(ChannelSocketServlet.ChannelClient channelClient) {
        Logger.debug("ChannelSocketServlet", "removeClient");
        WebSocket.Connection connection = channelClient.getConnection();

        // The connection is closed only if it is still open, then the client is dropped from the
        // list.
        if (connection != null && connection.isOpen()) {
            connection.close();
        }
        clients.remove(channelClient);
    }


    public static void closeAllClients() {
        for (ChannelSocketServlet.ChannelClient channelClient : clients) {
            WebSocket.Connection connection = channelClient.getConnection();
            if (connection != null && connection.isOpen()) {
                connection.close();
            }
        }
        // Clearing after the loop drops every client, including any that had no open connection.
        clients.clear();
    }

    public static void switchToConnectLayout() {
        EventCenter.getInstance().closeConnection(false);
        EventCenter.getInstance().sendEvent("SWITCH_CONNECT_LAYOUT", null);
    }


    public static void broadcast(String input) {
        if (TextUtils.isEmpty(input)) {
            return;
        }
        for (ChannelSocketServlet.ChannelClient client : clients) {
            // Sends run on the caller's thread, one client after another; a failed send is logged
            // inside sendMessage and the loop continues.
            client.sendMessage(input);
        }
    }


    public class ChannelClient implements WebSocket.OnTextMessage {

        private WebSocket.Connection connection;

        public void onClose(int closeCode, String message) {
            String msg = ", msg=" + message;
            Logger.debug("ChannelSocketServlet", "onClose -> closeCode=" + closeCode + msg + ", isForeground=" + AppContext.isForeground());
            ChannelSocketServlet.removeClient(this);
            // Only when no client remains does the app leave the connected state.
            if (ChannelSocketServlet.getClients().size() < 1) {
                ChannelSocketServlet.switchToConnectLayout();
            }
        }

        public void onOpen(WebSocket.Connection conn) {
            Logger.debug("ChannelSocketServlet", "onOpen MaxIdleTime : " + conn.getMaxIdleTime());
            // Until this runs, sendMessage does nothing because the connection is null.
            this.connection = conn;
        }

        public WebSocket.Connection getConnection() {
            return this.connection;
        }


        public void onMessage(String message) {
            // Only this exact heartbeat string is matched. It is not logged, and its reply is
            // queued on MessageChannel instead of being sent inline.
            if ("{\"K\":\"HeartBeat\"}".equals(message)) {
                sendMessageAsync("{\"K\":\"ResponseHeartBeat\"}");
                return;
            }
            Logger.debug("ChannelSocketServlet", "onMessage \uff1a" + message);
            ChannelMessageHandler.handleMessage(AppContext.getContext(), message);
        }

        public void sendMessageAsync(final String message) {
            MessageChannel.getInstance().post(new Runnable() {
                public void run() {
                    ChannelSocketServlet.ChannelClient.this.sendMessage(message);
                }
            });
        }

        public void sendMessage(String srcMsg) {
            // Empty messages are ignored. An IOException is logged and not rethrown, so the
            // message is lost without the caller knowing.
            if (TextUtils.isEmpty(srcMsg)) {
                return;
            }
            WebSocket.Connection conn = getConnection();
            if (conn != null) {
                try {
                    if (conn.isOpen()) {
                        conn.sendMessage(srcMsg);
                    }
                } catch (IOException e) {
                    Logger.info("ChannelSocketServlet", "sendMessage() exception : " + e.toString());
                    e.printStackTrace();
                }
            }
        }

    }
}
