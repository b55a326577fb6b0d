/*
 * Reports the outcome of outgoing text messages to the web client. SENT and DELIVERED broadcasts
 * carry the message's UniqueID, number, content and send time. The result code is captured in
 * onReceive and the work runs on a background executor. A successful send parks the record in
 * pendingSms with a 25-second timeout. A delivery report, failed send or timeout then calls
 * notifyResult, which matches the message among the newest SMS, posts a MessageSent JSON message
 * and drops the record.
 */
package com.pelnemex.airmore.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Telephony;

import com.pelnemex.phonemanager.GlobalApplication;
import com.pelnemex.airmore.iJetty.handler.SinglePoolMessageChannel;
import com.pelnemex.airmore.iJetty.protocol.SmsMessages;
import com.pelnemex.airmore.util.TextDigest;
import com.pelnemex.common.log.Logger;
import com.pelnemex.common.thread.BackgroundExecutor;
import com.phone.sms.model.SmsItem;
import com.phone.sms.dao.reader.SmsReader;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsBroadcastReceiver extends BroadcastReceiver {

    /**
     * Records awaiting a delivery report, keyed by UniqueID. A concurrent map because the executor
     * thread and the main-looper timeout handler both read and remove entries.
     */
    private static Map<String, SmsRecord> pendingSms = new ConcurrentHashMap<>();
    private static int timeoutMs = 25 * 1000;
    private static final Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    SmsBroadcastReceiver.SmsRecord smsRecord = (SmsBroadcastReceiver.SmsRecord) msg.obj;
                    // If the record is still pending after timeoutMs, no delivery report came, so
                    // the send is reported as failed; an earlier report already removed it and
                    // this does nothing.
                    if (pendingSms.containsKey(smsRecord.uniqueId)) {
                        notifyResult(smsRecord.uniqueId, smsRecord, false);
                    }
                    break;
                }
            }
        }
    };

    public static class SmsRecord {
        public String uniqueId;
        public String number;
        public String content;
        public String contentHash;
        public long sendTime;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The result code is only readable while onReceive runs.
        final int resultCode = getResultCode();
        BackgroundExecutor.getExecutor(getClass().getName()).execute(new Runnable() {
            @Override
            public void run() {
                handleResult(context, intent, resultCode);
            }
        });
    }

    private void handleResult(Context context, Intent intent, int resultCode) {
        String action = intent.getAction();
        String uniqueId = intent.getStringExtra("UniqueID");
        String number = intent.getStringExtra("Number");
        String content = intent.getStringExtra("Content");
        long sendTime = intent.getLongExtra("SendTime", 0);
        Logger.info("action :" + action + ", uniqueId : " + uniqueId + ", number : " + number);
        // A broadcast missing any of these three extras is ignored; a missing SendTime becomes 0,
        // which lets any message date pass notifyResult's check.
        if (uniqueId == null || number == null || content == null) {
            return;
        }
        SmsRecord smsRecord = new SmsRecord();
        smsRecord.uniqueId = uniqueId;
        smsRecord.number = number;
        smsRecord.content = content;
        smsRecord.sendTime = sendTime;
        // The body hash lets notifyResult match the stored message without comparing full text.
        smsRecord.contentHash = TextDigest.digest(content);

        if ("com.pelnemex.airmore.SENT_SMS_ACTION".equals(action)) {
            // Only RESULT_OK counts as sent; any other code is reported as a failure at once and
            // stored as a failed message.
            switch (resultCode) {
                //发送成功
                case Activity.RESULT_OK:
                    Logger.info("sendSMS 短信成功发送");
                    pendingSms.put(smsRecord.uniqueId, smsRecord);
                    scheduleTimeout(smsRecord);
                    break;
                default:
                    Logger.info("sendSMS 短信发送失败:" + resultCode);
                    writeFailedSms(context, number, content);
                    notifyResult(uniqueId, smsRecord, false);
                    break;
            }
        } else if ("com.pelnemex.airmore.DELIVERED_SMS_ACTION".equals(action)) {
            switch (resultCode) {
                //接收成功
                case Activity.RESULT_OK:
                    Logger.info("sendSMS 对方接收成功");
                    // The sent-box row is written on delivery, pending or not, but only a
                    // still-pending record is reported, so a report after the timeout is stored
                    // without a second result.
                    writeSentSms(context, number,content);
                    if (pendingSms.containsKey(smsRecord.uniqueId)) {
                        notifyResult(uniqueId, smsRecord, true);
                    }
                    break;
                default:
                    Logger.info("sendSMS 对方接收失败");
                    writeFailedSms(context, number,content);
                    if (pendingSms.containsKey(smsRecord.uniqueId)) {
                        notifyResult(uniqueId, smsRecord, false);
                    }
                    break;
            }
        }
    }

    /**
     * 写入失败短信
     */
    private Uri writeFailedSms(Context context, String address, String body) {
        Uri insertUri = null;
        try {
            ContentValues values = new ContentValues();
            values.put("address", address);
            values.put("body", body);
            // Type 5 is the SMS provider's failed type and read=1 keeps it from showing as unread;
            // any exception is logged and null returned.
            values.put("type", "5");
            values.put("read", "1");
            insertUri = context.getContentResolver().insert(
                    Uri.parse("content://sms/failed"),
                    values);
            Logger.info("writeFailedSMS insert result: " + insertUri);
        } catch (Exception ex) {
            Logger.warn("writeFailedSMS Exception : " + ex.toString());
        }
        return insertUri;
    }

    /**
     * 写入已发短信
     */
    private Uri writeSentSms(Context context, String address, String body) {
        Uri insertUri = null;
        try {
            ContentValues values = new ContentValues();
            values.put("address", address);
            values.put("body", body);
            // Type 2 is the provider's sent type.
            values.put("type", "2");
            values.put("read", "1");
            insertUri = context.getContentResolver().insert(
                    Uri.parse("content://sms/sent"),
                    values);
            Logger.info("writeSentSMS insert result: " + insertUri);
        } catch (Exception ex) {
            Logger.warn("writeSentSMS Exception : " + ex.toString());
        }
        return insertUri;
    }

    /**
     * 返回发送结果
     */
    private static void notifyResult(String uniqueId, SmsRecord smsRecord, boolean result) {
        // A row matches on address, a date at or after the send time, the same body hash, and a
        // sent or failed type. Example: a record sent at 1000 matches a sent row for that number
        // dated 1200 with an identical body. If none of the five qualify, Msg is just the boolean
        // result.
        List<SmsItem> list = new SmsReader(GlobalApplication.getAppContext()).getRecentSms(5);
        SmsItem sentSms = null;
        if (list != null) {
            for (Iterator<SmsItem> iterator = list.iterator(); iterator.hasNext(); ) {
                SmsItem message = iterator.next();
                if (message.address != null && message.address.equals(smsRecord.number) && message.date >= smsRecord.sendTime) {
                    if (smsRecord.contentHash.equals(TextDigest.digest(message.body))) {
                        if (message.type == Telephony.Sms.MESSAGE_TYPE_SENT ||
                                message.type == Telephony.Sms.MESSAGE_TYPE_FAILED) {
                            sentSms = message;
                            break;
                        }
                    }
                }
            }
        }

        JSONObject responseBody = new JSONObject();
        try {
            responseBody.put("ID", uniqueId);
            responseBody.put("Name", "MessageSent");
            if (sentSms != null) {
                responseBody.put("Msg", SmsMessages.toJson(sentSms));
            } else {
                responseBody.put("Msg", result);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Logger.info("sendSentSmsResultToWeb addMessage");
        SinglePoolMessageChannel.getInstance().postMessage(responseBody.toString());
        // Removal comes after posting, so a later timeout or delivery report finds the record gone
        // and does not report it again.
        pendingSms.remove(uniqueId);
    }

    /**
     * 发送超时
     */
    private static void scheduleTimeout(SmsRecord smsRecord) {
        Message message = Message.obtain();
        // 1 is the only code handleMessage acts on; the record itself travels in obj.
        message.what = 1;
        message.obj = smsRecord;
        timeoutHandler.sendMessageDelayed(message, timeoutMs);
    }
}
