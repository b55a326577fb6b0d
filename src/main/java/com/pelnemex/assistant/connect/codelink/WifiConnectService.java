/*
 * Runs one WifiContentServer on AppConfig.socketPort for as long as this started service lives.
 * launch() and stop() send explicit intents that start or stop the service. onStartCommand creates
 * and starts the server only when the static field is empty, and onDestroy stops the server and
 * clears the field, so the next start builds a fresh one.
 */
package com.pelnemex.assistant.connect.codelink;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.pelnemex.common.log.Logger;
import com.pelnemex.assistant.util.AppConfig;

/**
 * Started, not bound, service that keeps one code-link server (WifiContentServer) while it runs.
 */
public class WifiConnectService extends Service {

    /**
     * Static, so every start command reaches the same server; it is nulled in onDestroy so that a
     * later launch() can create a new one.
     */
    private static WifiContentServer server;

    public static void launch(Context context) {
        Logger.log("WifiConnectService", "startService");
        Intent intent = new Intent();
        intent.setClass(context, WifiConnectService.class);
        context.startService(intent);
    }

    public static void stop(Context context) {
        Logger.log("WifiConnectService", "stopService");
        Intent intent = new Intent();
        intent.setClass(context, WifiConnectService.class);
        context.stopService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through launch() and stop().
        return null;
    }

    @Override
    public void onCreate() {
        Logger.log("WifiConnectService", "onCreate");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("WifiConnectService", "onStartCommand");
        // Each launch() call reaches onStartCommand again, and this check keeps repeated calls
        // from creating a second server on the same port.
        if (server == null) {
            server = new WifiContentServer(AppConfig.socketPort);
            server.start();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.log("WifiConnectService", "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Logger.log("WifiConnectService", "onDestroy");
        super.onDestroy();
        // The check covers a destroy that arrives before any start command has created a server.
        if(server != null){
            server.stop();
            server = null;
        }
    }
}
