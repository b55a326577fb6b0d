/*
 * Android service that hosts an embedded Jetty HTTP server on AppConfig.httpPort and keeps
 * AppConfig.batteryLevel updated from battery broadcasts. The static start and stop helpers only
 * send intents. onCreate registers the battery receiver. onStartCommand records the static
 * instance and launches a worker thread that builds the server, registers servlets and blocks in
 * join. onDestroy stops the server on another thread, unregisters the receiver and clears
 * instance. The server field is shared between the main thread and these worker threads.
 */
package com.pelnemex.assistant.iJetty.server;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

import com.pelnemex.common.log.Logger;
import com.pelnemex.assistant.model.NotificationInfo;
import com.pelnemex.assistant.callback.ListenerRegistry;
import com.pelnemex.assistant.util.AppConfig;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

public class WebService extends Service {
    public static WebService instance = null;
    private int port = AppConfig.httpPort;
    private Server server;

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Scales the raw level to a percentage, e.g. level 45 with scale 50 gives 90;
                // scale defaults to 100 when the extra is missing.
                int percent = level * 100 / scale;

                AppConfig.batteryLevel = percent;
            }
        }
    };

    public static void start(Context context) {
        Logger.log("start WebService");
        Intent intent = new Intent();
        intent.setClass(context, WebService.class);
        context.startService(intent);
    }

    public static void stop(Context context) {
        Logger.log("stop WebService");
        Intent intent = new Intent();
        intent.setClass(context, WebService.class);
        context.stopService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service is driven only through start and stop intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter changeFilter =new IntentFilter();
        changeFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver,changeFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // instance is this once a start was handled: the worker sets server only later
        if(server != null || instance == this) {
            Logger.log("服务器已经开启1");
            // Repeated start intents end here, so one service instance launches at most one server
            // thread.
            return super.onStartCommand(intent, flags, startId);
        }

        instance = this;
        // Goes to the foreground before the server thread starts, and only when a registered
        // notification holder allows it.
        startForegroundNotification();

        startServer();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        stopServer();

        unregisterReceiver(batteryReceiver);
        stopForeground(true);
        instance = null;

        super.onDestroy();
    }

    class StartServerTask implements Runnable {
        public void run() {
            // Locks on the class, so start tasks run one after another; the lock stays held while
            // join blocks below.
            synchronized (WebService.class) {
                try {
                    if(server != null) {
                        Logger.log("服务器已经开启2");

                    } else {
                        server = new Server(port);
                        // Jetty treats a negative form content size as no limit, and it is set on
                        // both the server and the context.
                        server.setAttribute("org.eclipse.jetty.server.Request.maxFormContentSize", -1);

                        ServletContextHandler contextHandler = new ServletContextHandler(ServletContextHandler.SESSIONS);
                        contextHandler.setContextPath("/");
                        contextHandler.setMaxFormContentSize(-1);

                        server.setHandler(contextHandler);
                        ServletRegistrar.registerServlets(contextHandler);
                        server.start();

                        Logger.log("服务器启动成功！");
                        // Blocks this worker thread until the server stops, so the class lock is
                        // held for the server's whole lifetime.
                        server.join();
                    }

                } catch (Exception e) {
                    // On any failure the field is cleared and the service stops itself, so a later
                    // start can build a new server.
                    server = null;
                    stopSelf();
                    Logger.logException(e, "fail cause1");

                }
            }
        }
    }

    private synchronized void startServer() {
        Logger.log("启动中。。。");

        new Thread(new StartServerTask()).start();
    }

    class StopServerTask implements Runnable {
        public void run() {
            try {
                // Runs on its own thread because stopping Jetty can block; server is read here
                // without the class lock.
                server.stop();
                server=null;
                Logger.log("服务器关闭");

            } catch (Exception e) {
                server = null;
                Logger.logException(e, "fail cause2");
            }
        }
    }

    private void stopServer() {
        if(server != null) {
            // The null check runs on the caller's thread, and the task reads the field again when
            // it runs.
            new Thread(new StopServerTask()).start();
        }
    }


    public void startForegroundNotification() {
        ListenerRegistry.NotificationHolder notificationHolder = ListenerRegistry.getInstance().getHolder();
        if(notificationHolder != null) {
            NotificationInfo info = notificationHolder.getInfo();
            // Both a notification and the foreground flag are required; otherwise the service
            // stays in the background.
            if(info.notification != null && info.foreground) {
                startForeground(info.notificationId, info.notification);
            }
        }
    }
}
