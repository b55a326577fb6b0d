/*
 * Watches the SMS content provider and forwards new incoming messages, and confirmations of sent
 * ones, as JSON strings through MessageChannel. Each callback moves its work to a background pool;
 * URI changes are routed by path to handleSentMsg or handleInboxMsg, while the URI-less callback
 * scans recent messages. Callers register expected texts with registerReceiver, and handleSentMsg
 * matches a sent row against them, removes the match and reports it. The static lastSmsTime, set
 * on each forwarded incoming message, makes the URI-less path skip changes within 3000 ms.
 */
package com.pelnemex.assistant.sms;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.pelnemex.common.StringUtils;
import com.pelnemex.common.date.DateFormatter;
import com.pelnemex.common.log.Logger;
import com.pelnemex.common.thread.BackgroundExecutor;
import com.pelnemex.assistant.iJetty.handler.MessageChannel;
import com.pelnemex.assistant.iJetty.json.SmsJson;
import com.pelnemex.assistant.receiver.SmsBroadcastReceiver;
import com.phone.sms.dao.reader.SmsReader;
import com.phone.sms.model.SmsItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsContentObserver extends ContentObserver {
    private Context context;
    /**
     * Starts at class load, so a URI-less change in the first 3000 ms after load counts as a
     * duplicate.
     */
    private static long lastSmsTime = System.currentTimeMillis();
    /**
     * Keyed by the receiverId given to registerReceiver, which handleSentMsg looks up with the
     * sent row's address; read and changed only under the class lock.
     */
    private static final Map<String, List<SmsBroadcastReceiver.SmsRecord>> receiversByKey = new HashMap();

    public SmsContentObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
        Logger.debug("SmsContentObserver2", "register time: " + DateFormatter.formatTime(System.currentTimeMillis()));
    }

    /**
     * Because the two-argument override does not call super, this method is not reached through
     * the default forwarding from onChange(boolean, Uri), only when called directly.
     */
    @Override
    public void onChange(final boolean selfChange) {
        BackgroundExecutor.getPool("SmsContentObserver2").execute(new Runnable() {
            @Override
            public void run() {
                SmsContentObserver.this.handleSelfChange(selfChange);
            }
        });
    }

    @Override
    public void onChange(final boolean selfChange, final Uri uri) {
        BackgroundExecutor.getPool("SmsContentObserver2").execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SmsContentObserver.this.handleUriChange(selfChange, uri);
                } catch (Exception e) {
                    Logger.info("SmsContentObserver2", "onChange handleChange ex:");
                }
            }
        });
    }

    private void handleSelfChange(boolean selfChange) {
        Logger.debug("SmsContentObserver2", "onChange(boolean selfChange): " + DateFormatter.formatTime(System.currentTimeMillis()));
        // Asks for recent messages with a limit of 5, then takes the first incoming (type 1) one
        // dated within 3000 ms before now. Example: with lastSmsTime at 10000, a change at 12000
        // returns early; at 13500 a message dated 11000 qualifies because 11000 > 10500.
        List<SmsItem> smsList = new SmsReader(this.context).getRecentSms(5);
        SmsItem matchedSmsModel = null;
        long currentTime = System.currentTimeMillis();
        if (smsList != null) {
            if (isDuplicate(currentTime)) {
                return;
            }
            Iterator<SmsItem> it = smsList.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                SmsItem m = it.next();
                Logger.debug("SmsContentObserver2", "DATE: " + m.date);
                if (m.date > currentTime - 3000 && m.type == 1) {
                    matchedSmsModel = m;
                    break;
                }
            }
        }
        if (matchedSmsModel != null) {
            lastSmsTime = currentTime;
            sendReceivedSms(matchedSmsModel);
        }
    }

    private void handleUriChange(boolean selfChange, Uri uri) {
        Logger.debug("SmsContentObserver2", "onChange(selfChange,uri): " + DateFormatter.formatTime(System.currentTimeMillis()));
        if (uri == null) {
            return;
        }
        String uriStr = uri.toString();
        Logger.debug("SmsContentObserver2", "Current uri : " + uriStr);
        if (!uriStr.startsWith("content://sms/") || uriStr.equals("content://sms/")) {
            return;
        }
        String path = uriStr.replace("content://sms/", "");
        Logger.debug("SmsContentObserver2", "Current path : " + path);
        if (uriStr.startsWith("content://sms/sent")) {
            handleSentMsg(uri, path);
        } else if (StringUtils.isNumeric(path)) {
            handleInboxMsg(uri, path);
        }
    }

    /**
     * Before adding, every registration prunes entries older than 30000 ms by r.sendTime under all
     * keys, not just this one. The new entry is added after the prune, so it is never pruned here.
     * Emptied lists stay in the map, and duplicate registrations are kept.
     */
    public static void registerReceiver(String receiverId, SmsBroadcastReceiver.SmsRecord receiver) {
        synchronized (SmsContentObserver.class) {
            List<SmsBroadcastReceiver.SmsRecord> receivers = receiversByKey.get(receiverId);
            if (receivers == null) {
                receivers = new ArrayList();
                receiversByKey.put(receiverId, receivers);
            }
            List<SmsBroadcastReceiver.SmsRecord> clearRemovedReceivers = new ArrayList();
            long currentTime = System.currentTimeMillis();
            for (List<SmsBroadcastReceiver.SmsRecord> receiverEntries : receiversByKey.values()) {
                clearRemovedReceivers.clear();
                for (SmsBroadcastReceiver.SmsRecord r : receiverEntries) {
                    long registerTime = r.sendTime;
                    // Example: at 45000 a record with sendTime 10000 is 35000 ms old and removed,
                    // while one with sendTime 15000 is exactly 30000 ms old and kept.
                    if (currentTime - registerTime > 30000) {
                        clearRemovedReceivers.add(r);
                    }
                }
                receiverEntries.removeAll(clearRemovedReceivers);
                clearRemovedReceivers.clear();
            }
            receivers.add(receiver);
        }
    }

    private void handleSentMsg(Uri uri, String path) {
        SmsItem model;
        SmsBroadcastReceiver.SmsRecord entry;
        SmsBroadcastReceiver.SmsRecord matchedReceiver = null;
        SmsReader reader = new SmsReader(this.context);
        try {
            // If reading by URI throws, the id is taken from the path, "sent/42" giving "42", and
            // looked up directly; a non-numeric id or a second failure leaves no message.
            model = reader.getSmsByUri(uri);
        } catch (Exception e) {
            Logger.info("SmsContentObserver2", "handleSentMsg getSmsByUrl Exception -> " + e.getLocalizedMessage());
            try {
                String id = path.replace("sent/", "");
                if (StringUtils.isNumeric(id)) {
                    List<SmsItem> smsList = reader.getSmsByIds(new String[]{id});
                    if (smsList != null && smsList.size() > 0) {
                        model = smsList.get(0);
                    } else {
                        model = null;
                    }
                } else {
                    model = null;
                }
            } catch (Exception ex) {
                Logger.info("SmsContentObserver2", "handleSentMsg getSmsById Exception -> " + ex.getLocalizedMessage());
                model = null;
            }
        }
        if (model == null) {
            return;
        }
        Logger.debug("SmsContentObserver2", "handleSentMsg Current smsModel : " + model.toString());
        // under the class lock, like registerReceiver, which changes the same map and lists
        synchronized (SmsContentObserver.class) {
            // A sent row is found only when its address equals the id used at registration; within
            // that list the first record whose content equals the body wins.
            List<SmsBroadcastReceiver.SmsRecord> receiverEntries = receiversByKey.get(model.address);
            if (receiverEntries == null) {
                return;
            }
            Iterator<SmsBroadcastReceiver.SmsRecord> it = receiverEntries.iterator();
            while (true) {
                if (!it.hasNext()) {
                    entry = null;
                    break;
                }
                SmsBroadcastReceiver.SmsRecord r = it.next();
                if (r.content.equals(model.body)) {
                    entry = r;
                    break;
                }
            }
            if (entry != null) {
                matchedReceiver = entry;
            }
            if (matchedReceiver != null) {
                // Removing the matched record means a later change with the same text matches the
                // next registered record, if any, instead of this one.
                receiverEntries.remove(matchedReceiver);
                // sendSentSmsResult only builds the JSON and hands it to MessageChannel, which
                // sends it on its own pool.
                sendSentSmsResult(matchedReceiver.uniqueId, model, true);
            }
        }
    }

    private void handleInboxMsg(Uri uri, String id) {
        SmsItem m;
        // Taken before the reads, so the 3000 ms window is measured from when handling began.
        long currentTime = System.currentTimeMillis();
        SmsReader reader = new SmsReader(this.context);
        try {
            m = reader.getSmsByUri(uri);
        } catch (Exception e) {
            Logger.info("SmsContentObserver2", "handleInboxMsg getSmsByUrl Exception -> " + e.getLocalizedMessage());
            try {
                // Fallback when the URI read throws: look the row up by the numeric id from the
                // path.
                List<SmsItem> smsList = reader.getSmsByIds(new String[]{id});
                if (smsList != null && smsList.size() > 0) {
                    m = smsList.get(0);
                } else {
                    m = null;
                }
            } catch (Exception ex) {
                Logger.info("SmsContentObserver2", "handleInboxMsg getSmsById Exception -> " + ex.getLocalizedMessage());
                m = null;
            }
        }
        if (m == null) {
            return;
        }
        Logger.debug("SmsContentObserver2", "handleInboxMsg Current smsModel : " + m.toString());
        // Type 5 returns early. Only type 1 received within the last 3000 ms is forwarded (a change
        // to an older row, e.g. marked read, is no new message), and it resets lastSmsTime. Every
        // other type is ignored.
        if (m.type == 5) {
            return;
        }
        switch (m.type) {
            case 1:
                if (m.date > currentTime - 3000) {
                    lastSmsTime = currentTime;
                    sendReceivedSms(m);
                }
                return;
            default:
                return;
        }
    }

    /**
     * Compares only with lastSmsTime: with lastSmsTime 10000, now 12999 is a duplicate and 13000
     * is not.
     */
    private boolean isDuplicate(long currentTime) {
        if (currentTime - lastSmsTime < 3000) {
            return true;
        }
        Logger.debug("SmsContentObserver2", "currentTime: " + currentTime);
        return false;
    }

    /**
     * Sends {"K":"MessageReceived","V":<message JSON>}; a null result from SmsJson sends nothing,
     * and JSON errors are only logged.
     */
    private void sendReceivedSms(SmsItem sms) {
        try {
            JSONObject jsonBody = SmsJson.toJsonObject(sms);
            if (jsonBody == null) {
                return;
            }
            JSONObject message = new JSONObject();
            message.put("K", "MessageReceived");
            message.put("V", jsonBody);
            Logger.debug("SmsContentObserver2", "sendReceivedSmsToPC addMessage");
            MessageChannel.getInstance().send(message.toString());
        } catch (JSONException e) {
            Logger.error(e, "sendReceivedSmsToPC ex:");
        }
    }

    /**
     * Sends {"K":"MessageSent","V":...} with MsgID and MsgType 110 for success or 111 otherwise;
     * the only caller here passes true. A null SmsJson result still yields a body holding just
     * those two keys.
     */
    private static void sendSentSmsResult(String id, SmsItem sms, boolean result) {
        try {
            JSONObject jsonBody = SmsJson.toJsonObject(sms);
            if (jsonBody == null) {
                jsonBody = new JSONObject();
                Logger.info("sendSentSmsResultToPC sms is null");
            }
            jsonBody.put("MsgID", id);
            if (result) {
                jsonBody.put("MsgType", 110);
            } else {
                jsonBody.put("MsgType", 111);
            }
            JSONObject message = new JSONObject();
            message.put("K", "MessageSent");
            message.put("V", jsonBody);
            Logger.info("sendSentSmsResultToPC addMessage");
            MessageChannel.getInstance().send(message.toString());
        } catch (JSONException e) {
            Logger.error(e, "sendSentSmsResultToPC ex:");
        }
    }
}
