/*
 * Singleton that hands outgoing messages and a close-all request to ChannelSocketServlet on a
 * named background pool, so the servlet calls run off the caller's thread.
 */
package com.pelnemex.assistant.iJetty.handler;

import android.text.TextUtils;

import com.pelnemex.common.thread.BackgroundExecutor;
import com.pelnemex.assistant.iJetty.servlet.ChannelSocketServlet;

public class MessageChannel {
    private static String channelPoolName = "MSG_CHANNEL_SINGLE_POOL_NAME";
    /**
     * The holder class is initialized on the first getInstance call, which the JVM does once and
     * thread-safely.
     */
    private static class InstanceHolder {
        public final static MessageChannel INSTANCE = new MessageChannel();
    }

    private MessageChannel() {
    }

    public static MessageChannel getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void send(final String message) {
        // Null or empty messages are dropped without posting anything.
        if (TextUtils.isEmpty(message)) {
            return;
        }

        post(new Runnable() {
            @Override
            public void run() {
                ChannelSocketServlet.broadcast(message);
            }
        });
    }

    public void post(Runnable runnable) {
        if (runnable == null) {
            return;
        }

        // Every task, from send and flush alike, goes to the pool named by channelPoolName.
        BackgroundExecutor.getPool(channelPoolName).execute(runnable);
    }

    public void flush() {
        post(new Runnable() {
            @Override
            public void run() {
                ChannelSocketServlet.closeAllClients();
            }
        });
    }

}
