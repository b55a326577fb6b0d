/*
 * Tracks outgoing SMS through sent and delivered broadcasts and reports each message's final
 * stored state to the client. A successful sent broadcast puts an SmsRecord in the static pending
 * map and schedules a 25-second timeout, while a failed send writes a failed row and reports at
 * once. A delivered broadcast writes a sent or failed row, then reports if the record is still
 * pending. Reporting looks for the matching row among the five newest messages, sends it as JSON
 * through MessageDispatcher and removes the record, so whichever comes first, delivery or timeout,
 * reports.
 */
package com.pelnemex.assistant.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelnemex.common.log.Logger;
import com.pelnemex.assistant.AppContext;
import com.pelnemex.assistant.util.HashUtils;
import com.pelnemex.assistant.iJetty.contact.SmsHelper;
import com.pelnemex.assistant.iJetty.files.MessageDispatcher;
import com.phone.sms.dao.reader.SmsReader;
import com.phone.sms.model.SmsItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsBroadcastReceiver extends BroadcastReceiver {

    /**
     * Keyed by the UniqueID extra; entries are added only after a successful send and removed by
     * notifySentResult.
     */
    private static Map<String, SmsRecord> pendingRecords = new HashMap<>();
    /**
     * Delay before a pending record is reported even when no delivery broadcast has come.
     */
    private static int timeoutMillis = 25000;

    public static class SmsRecord {
        public String uniqueId;
        public String number;
        public String content;
        public long sendTime;
        /**
         * Hash of the content, compared with hashes of stored message bodies to find the matching
         * row.
         */
        public String contentKey;
    }

    /**
     * Bound to the main looper, so timeouts run on the main thread whichever thread scheduled
     * them.
     */
    private static final Handler timeoutHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    SmsRecord smsRecord = (SmsRecord) msg.obj;
                    // Delivery may already have reported and removed the record, in which case the
                    // timeout does nothing.
                    if (pendingRecords.containsKey(smsRecord.uniqueId)) {
                        Logger.log("sendSMS 超时");
                        notifySentResult(smsRecord.uniqueId, smsRecord);
                    }
                }
            }

        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        String uniqId = intent.getStringExtra("UniqueID");
        String number = intent.getStringExtra("Number");
        String content = intent.getStringExtra("Content");
        // SendTime defaults to 0, which lets the later date check accept a row of any date.
        long sendTime = intent.getLongExtra("SendTime", 0);

        Logger.log("action :" + action + ", uniqId : " + uniqId + ", number : " + number);
        // Broadcasts missing any of the three string extras are ignored; only SendTime may be
        // absent.
        if (uniqId == null || number == null || content == null) {
            return;
        }

        SmsRecord smsRecord = new SmsRecord();
        smsRecord.uniqueId = uniqId;
        smsRecord.number = number;
        smsRecord.content = content;
        smsRecord.sendTime = sendTime;
        smsRecord.contentKey = HashUtils.hash(content);

        if ("com.pelnemex.manager.SENT_SMS_ACTION".equals(action)) {
            // sent SMS result
            int resultCode = getResultCode();
            switch (resultCode) {
                case Activity.RESULT_OK: {
                    Logger.log("sendSMS 短信成功发送");
                    // A successful send is not reported yet; the record waits for a delivery
                    // broadcast or the timeout.
                    pendingRecords.put(smsRecord.uniqueId, smsRecord);
                    scheduleTimeout(smsRecord);
                    break;
                }
                default: {
                    Logger.log("sendSMS 短信发送失败:" + getResultCode());
                    // A failed send is written to the failed table and reported at once, without
                    // entering the pending map.
                    writeFailedSms(context, number, content);
                    notifySentResult(uniqId, smsRecord);
                    break;
                }
            }

        } else if ("com.pelnemex.manager.DELIVERED_SMS_ACTION".equals(action)) {
            // delivery SMS result
            int resultCode = getResultCode();
            switch (resultCode) {
                case Activity.RESULT_OK: {
                    Logger.log("sendSMS 对方接收成功");
                    // The sent row is written before the lookup, so notifySentResult can find it
                    // among the recent messages.
                    writeSentSms(context, number, content);
                    // Only records still pending are reported, so a delivery after the timeout
                    // sends nothing more.
                    if (pendingRecords.containsKey(smsRecord.uniqueId)) {
                        notifySentResult(uniqId, smsRecord);
                    }
                    break;
                }
                default: {
                    Logger.log("sendSMS 对方接收失败:" + getResultCode());
                    writeFailedSms(context, number, content);
                    if (pendingRecords.containsKey(smsRecord.uniqueId)) {
                        notifySentResult(uniqId, smsRecord);
                    }
                    break;
                }
            }
        }
    }

    private Uri writeFailedSms(Context context, String address, String body) {
        Uri uri = null;
        try {
            ContentValues values = new ContentValues();
            values.put("address", address);
            values.put("body", body);
            // Written as type 5 with read set to 1; notifySentResult accepts rows of type 2 or 5
            // when matching.
            values.put("type", "5");
            values.put("read", "1");

            // Returns the inserted row URI, or null when the insert throws.
            uri = context.getContentResolver().insert(Uri.parse("content://sms/failed"), values);

            Logger.log("writeFailedSMS insert result: " + uri);
        } catch (Exception e) {
            uri = null;
            Logger.logError("writeFailedSMS Exception : " + e.toString());
        }
        return uri;
    }

    private Uri writeSentSms(Context context, String address, String body) {
        Uri uri = null;
        try {
            ContentValues values = new ContentValues();
            values.put("address", address);
            values.put("body", body);
            values.put("type", "2");
            values.put("read", "1");

            uri = context.getContentResolver().insert(Uri.parse("content://sms/sent"), values);

            Logger.log("writeSentSMS insert result: " + uri);
        } catch (Exception e) {
            uri = null;
            Logger.logError("writeSentSMS Exception : " + e.toString());
        }
        return uri;
    }

    /**
     * 查找短信的真实发送结果并通知 PC 端
     */
    private static void notifySentResult(String uniqId, SmsRecord smsRecord) {
        // Only the five newest messages are scanned, so a matching row older than those is not
        // found.
        List<SmsItem> smsMessages = new SmsReader(AppContext.getContext()).getRecentSms(5);
        SmsItem finalMsg = null;
        if (smsMessages != null) {
            for (SmsItem msg : smsMessages) {
                if (msg.address != null && msg.address.equals(smsRecord.number)) {
                    // A row matches on number, a date not earlier than sendTime and an equal
                    // content hash; e.g. sendTime 1000 accepts rows dated 1000 or later.
                    if (msg.date >= smsRecord.sendTime && smsRecord.contentKey.equals(HashUtils.hash(msg.body))) {
                        // The first matching row of type 2 or 5 is taken; rows of other types are
                        // skipped and the scan continues.
                        if (msg.type == 2 || msg.type == 5) {
                            finalMsg = msg;
                            break;
                        }
                    }
                }
            }
        }
        if (finalMsg != null) {
            try {
                JSONObject jsonObject = SmsHelper.toJson(finalMsg);
                // Type 2 rows are reported as MsgType 110 and type 5 rows as 111, each with the
                // caller's UniqID.
                if (finalMsg.type == 2) {
                    jsonObject.put("MsgType", 110);
                } else {
                    jsonObject.put("MsgType", 111);
                }
                jsonObject.put("UniqID", uniqId);
                Logger.log("sendSentSmsResultToPC addMessage");
                MessageDispatcher.getInstance().dispatch(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Logger.log("sendSentSmsResultToPC sms is null");
        }
        // The record is removed even when no row was found, so a later timeout or delivery finds
        // nothing pending.
        pendingRecords.remove(uniqId);
    }

    /**
     * 设置超时
     */
    private static void scheduleTimeout(SmsRecord smsRecord) {
        // The record travels in msg.obj; no shown code removes queued messages, so the timeout
        // still fires after delivery and the pending check ignores it.
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = smsRecord;
        timeoutHandler.sendMessageDelayed(msg, timeoutMillis);
    }

}
