/*
 * Delivers text messages to a single ResultCallback. dispatch stamps each message with the current
 * time and queues it on a background pool named after this class. Each task hands its text to the
 * listener, then polls every 500 ms until acknowledged is set true elsewhere. A message whose task
 * starts more than five minutes after it was queued is dropped.
 */
package com.pelnemex.assistant.iJetty.files;

import android.text.TextUtils;

import com.pelnemex.assistant.iJetty.servlet.AutoNotifyServlet.ResultCallback;
import com.pelnemex.common.thread.BackgroundExecutor;

public class MessageDispatcher {
    /**
     * Declared volatile so that a write from the acknowledging thread is seen by the waiting
     * task's loop.
     */
    public volatile boolean acknowledged = false;
    private ResultCallback listener;

    private MessageDispatcher() {
    }

    public static MessageDispatcher getInstance() {
        return DispatcherHolder.instance;
    }

    /**
     * Only one listener is held, and a later call replaces it. A task that runs while no listener
     * is set discards its message.
     */
    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    public void dispatch(String jsonText) {
        if (null != jsonText) {
            // The timestamp is taken when the message is queued, so time spent waiting in the pool
            // counts toward the five-minute limit.
            TimedMessage message = new TimedMessage(System.currentTimeMillis(), jsonText);
            BackgroundExecutor.getPool(MessageDispatcher.class.getName()).execute(new DispatchTask(message));
        }
    }

    private static class DispatcherHolder {
        public static final MessageDispatcher instance = new MessageDispatcher();
    }

    public static class TimedMessage {
        public long timestamp;
        public String text;

        public TimedMessage() {
        }

        public TimedMessage(long timestamp, String text) {
            this.timestamp = timestamp;
            this.text = text;
        }
    }

    class DispatchTask implements Runnable {

        private TimedMessage message;

        public DispatchTask(TimedMessage message) {
            this.message = message;
        }

        @Override
        public void run() {
            if (null != message && !TextUtils.isEmpty(message.text) && listener != null) {
                long now = System.currentTimeMillis();
                //消息最多有效期5分钟，超过视为过期消息，不下发
                if (now - message.timestamp > 5 * 60 * 1000) {
                    return;
                }
                // The flag is cleared before onResult, so an acknowledgement left over from the
                // previous message cannot release this one. The do-while sleeps at least 500 ms,
                // and an interrupt only prints a stack trace, so the loop keeps waiting until
                // acknowledged is set.
                acknowledged = false;
                listener.onResult(message.text);
                //等待网页接收到上一次信息才发送下一条
                do {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (!acknowledged);
            }
        }
    }
}
