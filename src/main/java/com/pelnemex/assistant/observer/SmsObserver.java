/*
 * Watches the SMS content provider and forwards newly received messages to the PC side as JSON
 * through MessageDispatcher. The URI overload reads the changed row and falls back to a lookup by
 * id; the URI-less overload scans recent messages. Both forward only type 1 messages dated within
 * the last 3 seconds and record the forward time in a static field shared by all instances. Only
 * the URI-less path skips changes that come within 3 seconds of the last forward.
 */
package com.pelnemex.assistant.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.pelnemex.common.StringUtils;
import com.pelnemex.common.date.DateFormatter;
import com.pelnemex.common.log.Logger;
import com.pelnemex.assistant.iJetty.contact.SmsHelper;
import com.pelnemex.assistant.iJetty.files.MessageDispatcher;
import com.phone.sms.dao.reader.SmsReader;
import com.phone.sms.model.SmsItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsObserver extends ContentObserver {
    private Context context;
    /**
     * The field is static and starts at class-load time, so for the first 3 seconds after loading
     * the URI-less path treats every change as too soon.
     */
    private static long lastSmsTime = System.currentTimeMillis() ;

    public SmsObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
        Logger.info("SmsContentObserver regist Time : " + DateFormatter.format(System.currentTimeMillis()));
    }

    @Override
    public synchronized void onChange(boolean selfChange) {
        Logger.info("onChange(boolean selfChange) : " + DateFormatter.format(System.currentTimeMillis()));
        SmsReader helper = new SmsReader(context);
        // Only the list the reader returns for 5 is examined; a null list forwards nothing.
        List<SmsItem> smsList = helper.getRecentSms(5);

        SmsItem receivedSms = null;
        long currentTime = System.currentTimeMillis();
        if (smsList != null) {
            // Example: a last forward at 10,000 ms and a change at 12,500 give 2,500 < 3,000, so
            // it returns; at 13,000 it goes on.
            if (isTooSoon(currentTime)) {
                //时间太过接近，不处理了
                return;
            }
            //接收类型且3秒内收到的第一条数据
            for (SmsItem sms : smsList) {
                Logger.info("DATE: " + sms.date);
                // The first qualifying item in list order wins: at 20,000 ms, a received item
                // dated 17,500 qualifies and one dated 16,900 does not.
                if (sms.date > currentTime - 3000 && sms.type == 1) {
                    receivedSms = sms;
                    break;
                }
            }
        }

        //转发到PC端
        if (receivedSms != null) {
            // The forward time, not the message date, is what isTooSoon compares against next.
            lastSmsTime = currentTime;
            forwardSmsToPc(receivedSms);
        }
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        Logger.info("onChange(selfChange,uri) : " + DateFormatter.format(System.currentTimeMillis()));
        if (uri != null) {
            String currentUri = uri.toString();
            Logger.info("Current uri : " + currentUri);

            if (currentUri.startsWith("content://sms/")
                    && currentUri.split("content://sms/").length > 1) {
                String currentId = currentUri.split("content://sms/")[1];
                Logger.info("Current path : " + currentId);

                if (StringUtils.isNumeric(currentId)) {
                    SmsItem smsModel = null;

                    long currentTime = System.currentTimeMillis();
                    SmsReader helper = new SmsReader(context);
                    try {
                        // The id lookup runs only when this call throws; a null result is not
                        // retried.
                        smsModel = helper.getSmsByUri(uri);
                    } catch (Exception e) {
                        Logger.error("getSmsByUrl Exception -> " + e.getLocalizedMessage());

                        try {
                            //通过id获取
                            List<SmsItem> smsList = helper.getSmsByIds(new String[]{currentId});
                            if (smsList != null && smsList.size() > 0) {
                                smsModel = smsList.get(0);
                            }
                        } catch (Exception exx) {
                            Logger.error("getSmsById Exception -> " + exx.getLocalizedMessage());
                            smsModel = null;
                        }
                    }
                    if (smsModel != null) {
                        Logger.info("Current smsModel : " + smsModel.toString());

                        switch (smsModel.type) {
                            case 1:
                                {
                                    //接收的短信转发到PC端
                                    // only if received within the last 3 s: a change to an older row (e.g. marked read) is no new message
                                    if (smsModel.date > currentTime - 3000) {
                                        // This path shares the timestamp with the URI-less path,
                                        // so that path's isTooSoon check also sees this forward.
                                        lastSmsTime = currentTime;
                                        forwardSmsToPc(smsModel);
                                    }
                                    break;
                                }
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    private boolean isTooSoon(long currentTime){
        //接收短信间隔小于3秒
        if (currentTime - lastSmsTime < 3000) {
            return true;
        }else{
            Logger.info("currentTime: "+currentTime);
            return false;
        }
    }

    private void forwardSmsToPc(SmsItem sms) {
        // Sets type 112 on the passed item itself before it is turned into JSON, so the PC side
        // receives 112 instead of 1.
        sms.type = 112;
        JSONObject obj = null;
        try {
            obj = SmsHelper.toJson(sms);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (obj != null) {
            Logger.info("sendReceivedSmsToPC addMessage");
            MessageDispatcher.getInstance().dispatch(obj.toString());
        }
    }
}
