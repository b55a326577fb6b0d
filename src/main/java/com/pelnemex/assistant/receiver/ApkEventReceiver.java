/*
 * Broadcast receiver that turns package install and removal broadcasts into JSON messages and
 * hands them to MessageDispatcher, but only while EventDispatcher reports a connection. For an
 * install it reads app details through AppInfoReader and sends them all; for a removal it sends
 * just the package name.
 */
package com.pelnemex.assistant.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.pelnemex.common.log.Logger;
import com.pelnemex.assistant.event.EventDispatcher;
import com.pelnemex.assistant.iJetty.files.MessageDispatcher;
import com.library.app.AppInfo;
import com.library.app.AppInfoReader;

import org.json.JSONException;
import org.json.JSONObject;

public class ApkEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        Logger.log("action :" + action);
        final Uri data = intent.getData();
        // Events that arrive while no client is connected are dropped, not queued.
        if (null == action || null == data || !EventDispatcher.getInstance().isConnected())
            return;
        // For package broadcasts the data URI has the form package:name, so the scheme-specific
        // part is the package name.
        String pkgName = data.getSchemeSpecificPart();

        Logger.log("packageName :" +pkgName);

        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            try {
                AppInfoReader appInfoReader = new AppInfoReader(context);
                AppInfo appInfo = appInfoReader.read(pkgName);
                // If the app details cannot be read, nothing is sent for this install.
                if (null != appInfo) {
                        JSONObject jsonObject = new JSONObject();
                        // Install messages use MsgType 18 and removal messages 19; Success is set
                        // to 1 in both.
                        jsonObject.put("MsgType", 18);
                        jsonObject.put("AppType", appInfo.appType);
                        jsonObject.put("Size", appInfo.size);
                        jsonObject.put("Location", appInfo.location);
                        jsonObject.put("ShowName", appInfo.showName);
                        jsonObject.put("PackageName", appInfo.packageName);
                        jsonObject.put("Ver", appInfo.version);
                        jsonObject.put("Vercode", appInfo.versionCode);
                        jsonObject.put("InstallTime", appInfo.installTime);
                        jsonObject.put("APPPath", appInfo.apkPath);
                        jsonObject.put("Success", 1);

                        MessageDispatcher.getInstance().dispatch(jsonObject.toString());

                }
            }
           catch (JSONException e) {
               // Only JSON errors are caught in this branch, unlike the removal branch, which
               // catches any exception.
               Logger.logError("ApkEventReceiver ACTION_PACKAGE_ADDED:" + e.getMessage());
                }
        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            // remove action
            try {
                JSONObject jsonObject = new JSONObject();
                // The package name goes under the key Package here, not PackageName as in the
                // install message.
                jsonObject.put("MsgType", 19);
                jsonObject.put("Package", pkgName);
                jsonObject.put("Success", 1);

                MessageDispatcher.getInstance().dispatch(jsonObject.toString());
            } catch (Exception e) {
                Logger.logError("ApkEventReceiver ACTION_PACKAGE_REMOVED:" + e.getMessage());
            }
        }
    }


}
