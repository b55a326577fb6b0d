/*
 * Turns PHONE_STATE broadcasts into call events for the connected web client. Per-call data
 * (number, contact, call id) and two flags, ringing and answered, sit in static fields. The
 * current telephony call state moves these flags: ringing sends a ringing message with caller and
 * photo, off-hook after ringing sends an answer message, and idle after ringing sends a final
 * status and resets. Messages are posted on SinglePoolMessageChannel, and endCall hangs up through
 * ITelephony reached by reflection.
 */
package com.pelnemex.airmore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.internal.telephony.ITelephony;
import com.pelnemex.airmore.iJetty.handler.SinglePoolMessageChannel;
import com.pelnemex.airmore.iJetty.protocol.CallMessages;
import com.pelnemex.common.bitmap.BitmapUtils;
import com.pelnemex.common.log.Logger;
import com.mobile.data.contact.ContactHelper;

import java.lang.reflect.Method;

public class PhoneReceiver extends BroadcastReceiver {
    /**
     * Static so a call's data survives across broadcasts whatever receiver instance handles them.
     */
    private static String callId;
    private static String phoneNumber;
    private static String contactName;
    private static ContactHelper.Contact contactInfo;
    private static final Object lock = new Object();
    /**
     * These two flags form the call's state machine and are reset only when idle follows ringing.
     */
    private static boolean ringing = false;
    private static boolean answered = false;
    private static int lastCallState = TelephonyManager.CALL_STATE_IDLE;
    private static long lastCallTime = 0L;

    public static enum CallState {
        CallRinging,
        CallAnswer,
        CallMiss
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            if (action.equals("android.intent.action.PHONE_STATE")) {
                handleStateChange(context, intent);
            }
        }
    }

    public void handleStateChange(Context context, Intent intent) {
        String inNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        // A different number starts a new record with a fresh callId and contact lookup; the same
        // number keeps the existing callId, so one call's events share it. Broadcasts without a
        // number change nothing here.
        if (!TextUtils.isEmpty(inNumber) && (TextUtils.isEmpty(phoneNumber) || !inNumber.equals(phoneNumber))) {
            phoneNumber = inNumber;
            contactInfo = ContactHelper.findByNumber(context, phoneNumber);
            contactName = contactInfo != null ? contactInfo.name : null;
            callId = CallMessages.createCallId();
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // With no ready SIM nothing is tracked, and the repeat-filter timestamps below are not
        // updated.
        if (tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
            Logger.debug("PhoneReceiver", "Sim card isn't ready!");
            return;
        }
        // The state is read from TelephonyManager at handling time, not from the broadcast.
        int currState = tm.getCallState();
        Logger.debug("PhoneReceiver", "inNumber: " + inNumber + ", currState: " + currState);

        // Ignore a repeated broadcast of the same state within 3 seconds
        synchronized (lock) {
            long now = System.currentTimeMillis();
            // The window restarts on every repeat: RINGING at 0 ms is handled, one at 2000 ms is
            // dropped, and one at 4500 ms is dropped too, since 4500-2000 < 3000.
            if (currState == lastCallState && now - lastCallTime < 3000) {
                lastCallState = currState;
                lastCallTime = now;
                Logger.debug("PhoneReceiver", " Intercept CallState = " + currState);
                return;
            }
            lastCallState = currState;
            lastCallTime = now;
        }

        switch (currState) {
            case TelephonyManager.CALL_STATE_IDLE:
                // Idle reports only after a ringing call, so outgoing calls, which never set
                // ringing, produce no messages.
                if (ringing) {
                    if (answered) {
                        Logger.debug("PhoneReceiver", "CallEnd");
                        this.sendCallStatus(context, phoneNumber, CallState.CallMiss);
                    } else {
                        Logger.debug("PhoneReceiver", "CallMiss");
                        this.sendCallStatus(context, phoneNumber, CallState.CallMiss);
                    }
                    // Clearing the number makes the next incoming call count as new even from the
                    // same caller.
                    phoneNumber = null;
                    ringing = false;
                    answered = false;
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                if (!ringing) {
                    // Ringing is raised only by a broadcast that carried a number.
                    if (!TextUtils.isEmpty(inNumber)) {
                        ringing = true;
                        this.sendCallStatus(context, phoneNumber, CallState.CallRinging);
                    }
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
            case 3:
                if (ringing) {
                    if (!answered) {
                        Logger.debug("PhoneReceiver", "CallAnswer");
                        answered = true;
                        this.sendCallStatus(context, phoneNumber, CallState.CallAnswer);
                    }
                }
                break;
        }
    }

    public void sendCallStatus(Context context, String fromNumber, CallState callState) {
        // A call whose number never arrived is not reported.
        if (TextUtils.isEmpty(fromNumber)) {
            Logger.debug("PhoneReceiver", "sendCallStatus fromNumber is empty");
            return;
        }
        String message = null;
        if (callState.equals(CallState.CallRinging)) {
            String base64 = null;
            // The photo is attached only for a matched contact with non-empty photo data;
            // otherwise the ringing message carries null.
            if (contactInfo != null) {
                String data = ContactHelper.getPhotoData(context, contactInfo.id);
                if (!TextUtils.isEmpty(data)) {
                    base64 = BitmapUtils.toBase64(data);

                }
            }
            message = CallMessages.buildRingingMessage(callId, phoneNumber, contactName, base64, null);
        } else {
            message = CallMessages.buildStatusMessage(callId, callState);
        }

        Logger.debug("PhoneReceiver", "sendCallStatus：" + message);
        SinglePoolMessageChannel.getInstance().postMessage(message);
    }

    /**
     * Returns true only when one of two reflective paths reaches ITelephony and its endCall
     * reports success; each failure is logged, and if both fail the result is false.
     */
    public static boolean endCall(Context context) {
        boolean result = false;
        try {
            Logger.debug("PhoneReceiver", "endPhone");
            //aidl
            Class<?> con = Class.forName("android.os.ServiceManager");
            Method meth = con.getMethod("getService", String.class);
            IBinder binder = (IBinder) meth.invoke(null, Context.TELEPHONY_SERVICE);
            ITelephony iTelephony = ITelephony.Stub.asInterface(binder);
            result = iTelephony.endCall();
        } catch (Throwable e) {
            // Throwable: where the platform's ITelephony has no endCall() the call fails with an Error
            Logger.debug("PhoneReceiver", "endPhone ex1: " + e.getMessage());
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Fallback when the first path throws: TelephonyManager's private getITelephony,
                // made accessible.
                Method getITelephonyMethod = TelephonyManager.class
                        .getDeclaredMethod("getITelephony");
                getITelephonyMethod.setAccessible(true);
                ITelephony iTelephony = (ITelephony) getITelephonyMethod.invoke(telephonyManager);
                result = iTelephony.endCall();
            } catch (Throwable e2) {
                Logger.debug("PhoneReceiver", "endPhone ex2: " + e2.getMessage());
                result = false;
            }
        }
        return result;
    }
}
