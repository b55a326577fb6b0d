/*
 * Stops the USB link when the system reports the USB connection as gone, but only while a
 * UsbSession is active. It listens for the USB_STATE broadcast; other actions are only logged.
 */
package com.pelnemex.assistant.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import device.usb.link.LinkManager;
import device.usb.link.session.UsbSession;

import com.pelnemex.common.log.Logger;

public class UsbBroadcastReceiver extends BroadcastReceiver {
    private String TAG = "UsbBroadcastReceiver";

    private String usbStateAction = "android.hardware.usb.action.USB_STATE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.info(TAG, "onReceive: " + action);
        // Comparing from the constant side means a null action simply fails the check.
        if(usbStateAction.equals(action)){
            // A missing extra counts as disconnected, so it can also stop an active session.
            boolean connected = intent.getBooleanExtra("connected", false);
            Logger.info(TAG, "onReceive connected: " + connected);
            if(!connected){
                if(UsbSession.getInstance().isActive()){
                    LinkManager.getInstance().stop();
                }
            }
        }
    }
}
