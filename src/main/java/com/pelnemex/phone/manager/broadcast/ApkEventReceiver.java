/*
 * Reacts to package install and uninstall broadcasts. While EventDispatcher reports a connection,
 * an install deletes the file named by ApkSyncHelper.apkPath, looks the new package up in
 * ApkSyncHelper.getAppInfos() and dispatches a MsgType 18 JSON message with its details. An
 * uninstall drops the package from GlobalConfig.appCache, broadcasts GlobalConfig.refreshAction
 * and dispatches a MsgType 19 message. Whether or not a connection exists, a true uninstall also
 * removes the package from GlobalConfig.packageTracker and sets GlobalConfig.pendingRefresh. State
 * is shared through static fields of ApkSyncHelper and GlobalConfig.
 */
package com.pelnemex.phone.manager.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelnemex.assistant.event.EventDispatcher;
import com.pelnemex.assistant.iJetty.files.MessageDispatcher;
import com.library.app.AppInfo;
import com.pelnemex.phone.manager.util.ApkSyncHelper;
import com.pelnemex.phone.manager.util.GlobalConfig;
import com.pelnemex.common.log.Logger;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ApkEventReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action ends handling here, so the equals calls below never run on null.
        String action = intent.getAction();
        if (action == null)
            return;
        Logger.log(" ApkBroad action :" + action);
        // Everything in this block runs only while a PC is connected. The
        // PACKAGE_REMOVED bookkeeping further down runs either way.
        if (EventDispatcher.getInstance().isConnected()) {
            if (action.equals("android.intent.action.PACKAGE_ADDED")) {

                try {
                    if (EventDispatcher.getInstance().isConnected()) {
                        Log.e("ACTION_PACKAGE_ADDED", "11");
                        // The intent data is a package URI whose scheme-specific part is the bare
                        // name, e.g. "package:com.example.app" gives "com.example.app".
                        String packageName = intent.getData()
                                .getSchemeSpecificPart();
                        // apkPath is reset to "" after the file is deleted, so a later install
                        // does not try to delete the same file again.
                        if (!ApkSyncHelper.apkPath.equals("")) {
                            File file = new File(ApkSyncHelper.apkPath);
                            if (file.exists()) {
                                file.delete();
                                Log.e("apkPath", ApkSyncHelper.apkPath);
                                ApkSyncHelper.apkPath = "";
                            }
                        }
                        // The whole map is scanned, and only the entry whose key equals the
                        // installed package produces a message; if no key matches, nothing is
                        // dispatched.
                        Map map = ApkSyncHelper.getAppInfos();

                        Set set = map.keySet();
                        if (set != null) {
                            Iterator iterator = set.iterator();

                            while (iterator.hasNext()) {
                                String key = (String) iterator.next();
                                AppInfo info = (AppInfo) map.get(key);
                                if (key.equals(packageName)) {
                                    // MsgType 18 marks an installed-app notice carrying the
                                    // AppInfo fields, with Success set to 1 on this path.
                                    JSONObject json = new JSONObject();
                                    json.put("MsgType", 18);
                                    json.put("AppType",
                                            info.appType);
                                    json.put(
                                            "Size",
                                            info.size);
                                    json.put("Location",
                                            info.location);
                                    json.put("ShowName",
                                            info.showName);
                                    json.put("PackageName",
                                            info.packageName);
                                    json.put("Ver",
                                            info.version);
                                    json.put("Vercode",
                                            info.versionCode);
                                    json.put("InstallTime",
                                            info.installTime);
                                    json.put("APPPath",
                                            info.apkPath);
                                    json.put("Success", 1);
                                    MessageDispatcher.getInstance().dispatch(json.toString());
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A JSONException stops building the message for this broadcast; it is logged
                    // and the receiver returns normally.
                    e.printStackTrace();
                    Logger.log("JSONException in ApkEventRec 65:" + (e.getMessage() == null ? "Null" : e.getMessage()));
                }
            } else if (action.equals("android.intent.action.PACKAGE_REMOVED")
                    && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {

                // The EXTRA_REPLACING check skips the removal that comes with an app update, when
                // the package stays installed.
                try {
                    Log.e("ACTION_PACKAGE_REMOVED", "11");
                    String packageName = intent.getData()
                            .getSchemeSpecificPart();
                    // The cache entry is dropped before the broadcast and message below, so it
                    // goes even if they fail.
                    GlobalConfig.appCache.remove(packageName);
                    if (EventDispatcher.getInstance().isConnected()) {
                        // Broadcasting GlobalConfig.refreshAction notifies whichever receivers
                        // listen for that action.
                        Intent refreshIntent = new Intent(GlobalConfig.refreshAction);
                        context.sendBroadcast(refreshIntent);
                        Logger.log("应用卸载广播 。 包名:" + packageName);
                        JSONObject json = new JSONObject();
                        // MsgType 19 carries only the package name, unlike the install message
                        // with its full details.
                        json.put("MsgType", 19);
                        json.put("Package", packageName);
                        json.put("Success", 1);
                        MessageDispatcher.getInstance().dispatch(json.toString());

                    }
                } catch (Exception e) {
                    // Catching Exception also covers a missing data URI or a failure in the cache
                    // or dispatcher, so the receiver logs instead of crashing.
                    e.printStackTrace();
                    Logger.log("Exception in ApkEventRec 87:" + (e.getMessage() == null ? "Null" : e.getMessage()));
                }
            }

        }
        // Runs even when no PC is connected, so the tracked package list stays in step
        // with removals. It also marks that a refresh is pending. The removal that comes
        // with an update (EXTRA_REPLACING) leaves the package installed and is skipped.
        if (action.equals("android.intent.action.PACKAGE_REMOVED")
                && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            // 从已安装应用程序列表里删除此应用
            String packageName = intent.getData().getSchemeSpecificPart();
            // Logs the flag's value as it was before it is set below.
            Log.e("action", packageName + "/" + GlobalConfig.pendingRefresh);
            GlobalConfig.packageTracker.remove(packageName);
            // The flag stays true until other code reads and clears it.
            GlobalConfig.pendingRefresh = true;
            Log.e("remove", packageName);
        }
    }
}
