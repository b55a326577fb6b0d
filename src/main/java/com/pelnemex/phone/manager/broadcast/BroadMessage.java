/*
 * Broadcast receiver that only logs the arrival of a broadcast; it reads neither the context nor
 * the intent.
 */
package com.pelnemex.phone.manager.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelnemex.common.log.Logger;

public class BroadMessage extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Logger.info("BroadMessage onReceive");
    }

}
