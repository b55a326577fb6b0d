/*
 * Broadcast receiver that logs each broadcast and starts the assistant WebService with the
 * receiving context; the intent is not read.
 */
package com.pelnemex.phone.manager.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelnemex.assistant.iJetty.server.WebService;
import com.pelnemex.common.log.Logger;

public class ADBStartServerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Logger.info("ADBStartServerReceiver onReceive");
        WebService.start(context);
    }

}
