package com.pelnemex.assistant.connect.codelink;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.pelnemex.common.log.AppLog;
import com.pelnemex.assistant.device.DeviceInfo;

/**
 * Started, not bound, service that keeps one CodeLinkServer while it runs.
 */
public class WifiConnectService extends Service {

    /**
     * Static, so repeated start calls reuse the running server instead of creating another.
     */
    private static CodeLinkServer server;

    public static void start(Context context) {
        AppLog.log("WifiConnectService", "startService");
        Intent intent = new Intent();
        intent.setClass(context, WifiConnectService.class);
        context.startService(intent);
    }

    public static void stop(Context context) {
        AppLog.log("WifiConnectService", "stopService");
        Intent intent = new Intent();
        intent.setClass(context, WifiConnectService.class);
        context.stopService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        AppLog.log("WifiConnectService", "onCreate");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.log("WifiConnectService", "onStartCommand");
        if (server == null) {
            server = new CodeLinkServer(DeviceInfo.current);
            server.start();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        AppLog.log("WifiConnectService", "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        AppLog.log("WifiConnectService", "onDestroy");
        super.onDestroy();
        // Cleared after stopping so the next start creates a fresh server.
        if(server != null){
            server.stop();
            server = null;
        }
    }
}
