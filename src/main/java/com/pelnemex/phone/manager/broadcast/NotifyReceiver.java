/*
 * Hands the "Result" extra of each incoming broadcast to the one waiting ResultCallback and then
 * clears it, so a registered callback fires at most once; a broadcast arriving while no callback
 * is set is only logged.
 */
package com.pelnemex.phone.manager.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelnemex.assistant.iJetty.servlet.AutoNotifyServlet.ResultCallback;

public class NotifyReceiver extends BroadcastReceiver {
    public static ResultCallback callback;

    public static void setCallback(ResultCallback callback) {
        NotifyReceiver.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String result = intent.getStringExtra("Result");
        Log.e("Action result:", result);
        if (null != callback) {
            callback.onResult(result);
            callback = null;
        }
    }
}
