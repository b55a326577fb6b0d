/*
 * Android service that hosts the embedded Jetty server and holds the pairing state that requests
 * are checked against. start and stop wrap startService and stopService. When no server exists, a
 * start command shows a foreground notification, restores the saved client address, secret and
 * last request time, then launches a thread. That thread picks a free port from 2333 upward,
 * builds the context, starts Jetty and blocks in join. On destruction, if a server exists, the
 * service stops Jetty on another thread and saves the last request time and address; it then
 * removes the notification.
 */
package com.pelnemex.airmore.iJetty.server;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;
import android.text.TextUtils;

import com.pelnemex.phonemanager.GlobalApplication;
import com.pelnemex.airmore.event.EventCenter;
import com.pelnemex.airmore.hostbridge.CallbackHolder;
import com.pelnemex.airmore.hostbridge.NotificationData;
import com.pelnemex.airmore.util.PhoneStatus;
import com.pelnemex.common.log.Logger;
import com.pelnemex.common.network.NetworkUtils;
import com.pelnemex.common.util.SharedPrefs;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

public class WebService extends Service {

    /**
     * ServerStartTask holds this around its whole run, including the blocking join, so start
     * threads run one at a time; ServerStopTask does not take it.
     */
    private final Object lock = new Object();
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int current = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int total = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Multiplying before dividing keeps integer division from truncating: level 3 on a
                // scale of 5 gives 3*100/5 = 60.
                PhoneStatus.batteryLevel = current * 100 /total;
            }
        }
    };

    private static Server server;
    /**
     * Start of the port search; ServerStartTask overwrites it with the port actually bound.
     */
    public static int port = 2333;
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, WebService.class);
        context.startService(intent);
    }

    public static void stop(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, WebService.class);
        context.stopService(intent);
    }

    /**
     * Read by AuthFilter on each request: the paired client's address, its cookie secret and its
     * last accepted request time in epoch ms; empty strings and 0 mean no pairing.
     */
    public static String remoteAddr = "";
    public static String secret = "";
    public static long lastRequestTime = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // While the static server is set, repeated start commands return early, so the
        // notification and start thread are not set up twice.
        if(server != null)
        {
            Logger.info("服务器已经开启1");
            return super.onStartCommand(intent, flags, startId);
        }
        showForegroundNotification();
        startServer();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        saveState();
        unregisterReceiver(batteryReceiver);
        stopForeground(true);
        cancelNotification();
        super.onDestroy();
    }

    /**
     * 开启服务器
     */
    private synchronized void startServer() {
        Logger.info("启动中。。。");
        // Pairing is restored before the start thread runs, so the previously paired client can be
        // accepted as soon as Jetty listens.
        restoreState();
        Thread thread = new Thread(new ServerStartTask());
        thread.start();
    }

    /**
     * 恢复状态
     */
    private void restoreState(){
        SharedPrefs preferences = SharedPrefs.getInstance();
        lastRequestTime = preferences.getLong("base_info", "Last_RequestTime", 0L);
        remoteAddr = preferences.getString("base_info", "Last_RemoteAddr", "");
        secret = preferences.getString("base_info", "Last_Secret", "");
        long now = System.currentTimeMillis();
        // Connected is set only for a saved address whose last request is under twelve hours old,
        // the same window AuthFilter enforces.
        if(!"".equals(remoteAddr) && now - lastRequestTime < 60 * 60 * 1000 * 12) {
            EventCenter.getInstance().setConnected(true);
        }
    }

    /**
     * 保存状态
     */
    private synchronized void saveState(){
        // With no server nothing is saved. The stop thread runs alongside the preference writes
        // below.
        if(server != null) {
            Thread thread = new Thread(new ServerStopTask());
            thread.start();
            //记录状态，用于下次开启，如果时间在十二小时内，自动为已连接状态
            SharedPrefs preferences = SharedPrefs.getInstance();
            long lastRequestTimeStored = preferences.getLong("base_info", "Last_RequestTime", 0L);
            // Only a newer time overwrites the stored one, so an in-memory 0 cannot rewind a saved
            // timestamp.
            if (lastRequestTime > lastRequestTimeStored) {
                preferences.putLong("base_info", "Last_RequestTime", lastRequestTime);
            }
            // The secret is not written here; SessionState.recordClient stores it when pairing is
            // granted.
            if (!TextUtils.isEmpty(remoteAddr)) {
                preferences.putString("base_info", "Last_RemoteAddr", remoteAddr);
            }
            EventCenter.getInstance().setConnected(false);
        }
    }

    class ServerStartTask implements Runnable {
        @Override
        public void run() {
            synchronized (lock) {
                try {
                    if (null != server) {
                        Logger.info("服务器已经开启2");
                        return;
                    }
                    Logger.info("正在启动服务器！");
                    int newPort = 2333;
                    // Probes one port at a time: if 2333 and 2334 are busy, the server binds 2335.
                    while (NetworkUtils.isPortInUse(newPort)) {
                        Logger.info(newPort + " 端口被占用，正在尝试其他端口！");
                        newPort += 1;
                    }
                    port = newPort;
                    Logger.info("找到未使用端口：" + newPort);

                    server = new Server(WebService.port);
                    // -1 lifts the form body size limit, set both as a server attribute and on the
                    // context.
                    server.setAttribute("org.eclipse.jetty.server.Request.maxFormContentSize", -1);
                    ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
                    context.setContextPath("/");
                    context.setMaxFormContentSize(-1);
                    server.setHandler(context);
                    ServletRegistrar.registerServlets(context);
                    server.start();
                    Logger.info("服务器地址:" + NetworkUtils.getIpAddress(GlobalApplication.getAppContext()) + ":" + WebService.port);
                    EventCenter.getInstance().setServerStarted(true);
                    EventCenter.getInstance().notifyState("SERVER_STARTED", true);
                    // join blocks until Jetty stops, so this thread and lock stay held for the
                    // server's whole lifetime.
                    server.join();
                } catch (Exception e) {
                    // A failure during setup or while running clears server and stops the service,
                    // so a later start builds a fresh server.
                    server = null;
                    stopSelf();
                    Logger.error(e, "start WebService Exception");
                }
            }
        }
    }

    class ServerStopTask implements Runnable {
        @Override
        public void run() {
            try {
                if(null != server) {
                    server.stop();
                    server = null;
                    EventCenter.getInstance().setServerStarted(false);
                    EventCenter.getInstance().notifyState("SERVER_STARTED", false);
                    Logger.info("服务器关闭！");
                }
            } catch (Exception e) {
                // Clearing server even when stop throws lets a later start create a new one.
                server = null;
                Logger.error(e, "stop WebService Exception");
            }
        }
    }


    private void showForegroundNotification() {
        try{
            CallbackHolder.NotificationProvider notificationProvider = CallbackHolder.getInstance().getNotificationProvider();
            if(null != notificationProvider){
                NotificationData notificationData = notificationProvider.getNotificationData();
                // Foreground is entered only when the host app supplies a notification; any
                // exception is logged and startup continues.
                if(null != notificationData && null != notificationData.notification){
                    startForeground(notificationData.notificationId,notificationData.notification);

                }
            }
        }catch (Exception e){
            Logger.error(e,"startForegroundNotification fail");
        }
    }

    public void cancelNotification(){
        CallbackHolder.NotificationProvider notificationProvider = CallbackHolder.getInstance().getNotificationProvider();
        if(null != notificationProvider){
            NotificationData notificationData = notificationProvider.getNotificationData();
            // Cancels by the id the provider returns now, so it relies on the provider giving the
            // same data as at start.
            if(null != notificationData && null != notificationData.notification){
                NotificationManager nm = (NotificationManager) getSystemService(
                        Context.NOTIFICATION_SERVICE);
                nm.cancel(notificationData.notificationId);
            }
        }
    }

}
