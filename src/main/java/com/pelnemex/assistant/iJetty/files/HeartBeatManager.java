/*
 * Watches for a lapsed client heartbeat. A Timer task runs every second and, while monitoring is
 * on, sets timedOut and calls AppContext disconnect once more than timeoutMs has passed since
 * lastBeatTime. Callers refresh lastBeatTime through updateLastBeat on each beat. resume starts
 * the timer the first time and afterwards only rearms monitoring. reconnectIfTimedOut uses the
 * host and mode saved in EventDispatcher to dispatch the layout switch again.
 */
package com.pelnemex.assistant.iJetty.files;

import android.text.TextUtils;

import java.util.Timer;
import java.util.TimerTask;

import com.pelnemex.assistant.AppContext;
import com.pelnemex.assistant.event.EventDispatcher;
import com.pelnemex.common.log.Logger;

public class HeartBeatManager {
    private String tag = "HeartBeatManager";

    public boolean monitoring = false;

    /**
     * The default allows 30 s of silence until setHeartBeatInterval replaces it.
     */
    private int timeoutMs = 30000;

    private Timer timer;
    /*
    * 上一次心跳时间
    * */
    public long lastBeatTime = 0;
    public boolean timedOut = false;

    private HeartBeatManager() {
        // The constructor only sets the flags and beat time; no timer runs until resume is called.
        reset();
    }

    public static HeartBeatManager getInstance() {
        return HeartBeatHolder.instance;
    }

    public void setHeartBeatInterval(int interval) {
        //心跳默认最长为间隔的三次逻辑
        if (interval > 0) {
            // Allows three missed beats plus 2 s: an interval of 10 gives (30 + 2) * 1000 = 32000
            // ms. Intervals of zero or less keep the previous timeout.
            timeoutMs = (3 * interval + 2) * 1000;
        }
    }

    public void updateLastBeat() {
        lastBeatTime = System.currentTimeMillis();
    }

    private void reset() {
        updateLastBeat();
        timedOut = false;
        monitoring = true;
    }

    private void startTimer() {
        timer = new Timer();
        // Starts with no delay and repeats every 1000 ms on the Timer's own thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (monitoring && System.currentTimeMillis() - lastBeatTime > timeoutMs) {
                    timedOut = true;
                    Logger.warn("Call disConnect,timeout");
                    AppContext.getInstance().disconnect();
                }
            }
        }, 0, 1000);
    }

    public void resume() {
        // A non-null timer is already running, so only the flag and beat time are refreshed. After
        // stopTimer clears it, a new Timer is built, since a cancelled java.util.Timer cannot
        // schedule tasks again.
        if (timer != null) {
            monitoring = true;
            updateLastBeat();
        } else {
            reset();
            startTimer();
        }
    }

    /**
     * 连接超时，需要进行重新连接
     */
    public void reconnectIfTimedOut() {
        if (timedOut) {
            resume();
            //恢复用户之前的状态,相当于重新连接
            String hostName = EventDispatcher.getInstance().getHostName();
            int connectMode = EventDispatcher.getInstance().getConnectMode();
            // A connectMode of -1 or an empty host name means there is no earlier connection to
            // restore.
            if (connectMode != -1 && !TextUtils.isEmpty(hostName)) {
                EventDispatcher.getInstance().dispatch("SWITCH_CONNECT_LAYOUT", null);
            }
        }
    }

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private static class HeartBeatHolder {
        public static final HeartBeatManager instance = new HeartBeatManager();
    }
}
