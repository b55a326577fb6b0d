/*
 * Lazily created singleton that runs channel work on one named BackgroundExecutor pool. Posted
 * messages are broadcast through ChannelSocketServlet, and release closes all its clients. Both
 * only queue a task on that pool and return.
 */
package com.pelnemex.airmore.iJetty.handler;

import android.text.TextUtils;

import com.pelnemex.assistant.iJetty.servlet.ChannelSocketServlet;
import com.pelnemex.common.thread.BackgroundExecutor;

public class SinglePoolMessageChannel {
    private static String poolName = "MSG_CHANNEL_SINGLE_POOL_NAME";

    private SinglePoolMessageChannel() {

    }

    public static SinglePoolMessageChannel getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        /**
         * The holder class is loaded, and the instance built, on the first getInstance call.
         */
        public static final SinglePoolMessageChannel INSTANCE = new SinglePoolMessageChannel();
    }

    public void postMessage(final String message) {
        if (!TextUtils.isEmpty(message)) {
            execute(new Runnable() {
                @Override
                public void run() {
                    ChannelSocketServlet.broadcast(message);
                }
            });
        }
    }

    public void execute(Runnable runnable) {
        if (runnable != null) {
            BackgroundExecutor.getPool(poolName).execute(runnable);
        }
    }

    public void release() {
        execute(new Runnable() {
            @Override
            public void run() {
                ChannelSocketServlet.closeAllClients();
            }
        });
    }
}
