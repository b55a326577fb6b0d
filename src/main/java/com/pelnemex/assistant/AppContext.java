/*
 * Holds the process-wide application context and starts the app's background wiring. init must run
 * first, since getContext, isForeground, start, setListener and registerSmsObserver all read the
 * static context it stores. start registers two SMS content observers; disconnect stops the
 * heartbeat timer, resets the EventDispatcher and asks it to show the connect layout; exit marks
 * the dispatcher disconnected and sends a JSON message with MsgType 99 through MessageDispatcher.
 * The chained methods return this, e.g. getInstance().init(app).start().
 */
package com.pelnemex.assistant;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Process;

import com.pelnemex.common.file.FileOperations;
import com.pelnemex.common.log.Logger;
import com.pelnemex.assistant.event.EventDispatcher;
import com.pelnemex.assistant.observer.SmsObserver;
import com.pelnemex.assistant.sms.SmsContentObserver;
import com.pelnemex.assistant.iJetty.files.HeartBeatManager;
import com.pelnemex.assistant.iJetty.files.MessageDispatcher;
import com.pelnemex.assistant.util.StorageUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class AppContext {

    /**
     * The JVM creates the single instance on the first getInstance call, and class initialization
     * runs only once.
     */
    private static class InstanceHolder {
        public static final AppContext instance = new AppContext();
    }

    /**
     * Static, so every caller sees the context from the latest init; null before init.
     */
    protected static Context context;

    private static Application application;

    public static AppContext getInstance() {
        return InstanceHolder.instance;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Whether this app's process is the one the user sees.
     */
    public static boolean isForeground() {
        // A null process list, or no entry for this process, gives false; importance must equal
        // IMPORTANCE_FOREGROUND exactly, so a visible but not foreground process also gives false.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    public AppContext init(Application application) {
        this.context = application.getApplicationContext();
        AppContext.application = application;
        StorageUtil.init();
        return this;
    }

    public AppContext start() {
        //注册短信监听
        registerSmsObserver();
        return this;
    }

    /**
     * The storage handler takes the SD-card authorization callback.
     */
    public FileOperations getStorageHandler() {
        return FileOperations.getInstance();
    }

    public AppContext setListener(FileOperations.AuthorizationCallback listener) {
        FileOperations.setListener(context, listener);
        return this;
    }

    /**
     * 注册短信监听
     */
    private void registerSmsObserver() {
        try {
            // The Handler binds to the calling thread's Looper, so observer callbacks run on that
            // thread; on a thread without a Looper the constructor throws and the catch logs it
            // with neither observer registered.
            Handler handler = new Handler();
            SmsObserver observer = new SmsObserver(context, handler);
            context.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, observer);
            // The newer watcher pushes the same changes, and sent confirmations, to the message channel's clients.
            context.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, new SmsContentObserver(context, handler));
        } catch (Exception e) {
            Logger.error(e, "Call registerSmsObserver() in onCreate() throw Exception");
        }
    }

    public void disconnect() {
        HeartBeatManager.getInstance().stopTimer();
        EventDispatcher.getInstance().reset();
        //状态置为“连接”
        EventDispatcher.getInstance().dispatch("SWITCH_CONNECT_LAYOUT", null);
    }

    public void exit() {
        try {
            EventDispatcher.getInstance().setConnected(false);
            JSONObject object = new JSONObject();
            object.put("MsgType", 99);
            MessageDispatcher.getInstance().dispatch(object.toString());
        } catch (JSONException e) {
            Logger.error(e, "exit() ex");
        }
    }

}
