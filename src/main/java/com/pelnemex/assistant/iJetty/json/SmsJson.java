/*
 * Reads SMS data through SmsReader and turns conversation sessions or single messages into JSON
 * array strings. Every message becomes one object with the keys ID, ShowName, Phone, Content,
 * Date, MsgType and Read, and session entries add a Count. Message lists pass through
 * filterSmsTypes before conversion. The first page of getSmsJson also appends messages stored on
 * the SIM card, which are read through reflection on SmsManager. IDs join the message source and
 * row id with an underscore, so splitSmsId can take them apart again.
 */
package com.pelnemex.assistant.iJetty.json;

import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;

import com.pelnemex.assistant.AppContext;
import com.pelnemex.common.date.DateFormatter;
import com.pelnemex.common.log.Logger;
import com.phone.sms.dao.reader.SmsReader;
import com.phone.sms.model.SmsItem;
import com.phonedata.sms.model.SmsSession;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信JSON工具类
 * 提供短信会话列表、短信列表等JSON数据生成功能
 */
public class SmsJson {
    /**
     * Log tag shared by every Logger call in this class.
     */
    private static String tag = "SmsJson";

    /**
     * 获取所有短信会话的JSON数据（不关注数量Count是否为0）
     */
    public static String getAllSessionsJson() throws JSONException {
        SmsReader smsHelper = new SmsReader(AppContext.getContext());
        List<SmsSession> list = smsHelper.getAllSessions();
        Logger.info(tag, "getAllSmsSession = " + (list == null ? "null" : list.size()));
        JSONArray jArray = new JSONArray();
        if (list != null) {
            for (SmsSession sms: list) {
                // toJsonObject returns null when a session has no lastSms, so such sessions are
                // skipped, and Count is only added to objects that exist.
                JSONObject smsJsonItem = toJsonObject(sms.lastSms);
                if (smsJsonItem != null) {
                    smsJsonItem.put("Count", sms.count);
                    jArray.put(smsJsonItem);
                }
            }
        }
        // A null or empty session list still yields "[]" here.
        return jArray.toString();
    }

    /**
     * 分页获取短信会话的JSON数据
     *
     * @param start 起始位置
     * @param limit 数量
     */
    public static String getSessionsJson(int start, int limit) throws JSONException {
        SmsReader smsHelper = new SmsReader(AppContext.getContext());
        List<SmsSession> list = smsHelper.getSessions(start, limit);
        Logger.info(tag, "getSmsSession start=" + start + ", limit=" + limit);
        Logger.info(tag, "getSmsSession = " + (list == null ? "null" : list.size()));
        JSONArray jArray = new JSONArray();
        if (list != null) {
            for (SmsSession sms: list) {
                JSONObject smsJsonItem = toJsonObject(sms.lastSms);
                if (smsJsonItem != null) {
                    smsJsonItem.put("Count", sms.count);
                    jArray.put(smsJsonItem);
                }
            }
        }
        return jArray.toString();
    }

    /**
     * 分页获取指定数量的短信列表
     *
     * @param start 起始位置
     * @param limit 数量
     */
    public static String getSmsJson(int start, int limit) throws JSONException {
        SmsReader smsHelper = new SmsReader(AppContext.getContext());
        List<SmsItem> list = smsHelper.getMessages(start, limit);
        Logger.info(tag, "GetSms = " + (list == null ? "null" : list.size()));
        // filterSmsTypes turns an empty list into null, so list may be null from here on; the SIM
        // merge below handles that case.
        list = filterSmsTypes(list);
        // SIM卡短信放在最后读取
        if (start == 0) {
            List<SmsMessage> simMsgs = getIccMessages();
            if (simMsgs != null && simMsgs.size() > 0) {
                List<SmsItem> simSmsList = smsHelper.toSmsMessages(simMsgs);
                if (list != null) {
                    list.addAll(simSmsList);
                } else {
                    list = simSmsList;
                }
            }
        }
        JSONArray jSmsArray = toJsonArray(list);
        // Unlike the other getters, this returns an empty string rather than "[]" when nothing is
        // left after filtering.
        if (jSmsArray.length() > 0) {
            return jSmsArray.toString();
        }
        return "";
    }

    /**
     * 获取指定会话的所有短信JSON数据
     *
     * @param threadId 会话ID
     */
    public static String getSmsByThreadId(String threadId) throws JSONException {
        SmsReader smsHelper = new SmsReader(AppContext.getContext());
        List<SmsItem> list = smsHelper.getSmsByThread(threadId);
        Logger.info(tag, "GetSmsByThreadID1 = " + (list == null ? "null" : list.size()));
        // A null result from the filter is fine here because toJsonArray treats null as an empty
        // list, giving "[]".
        list = filterSmsTypes(list);
        JSONArray jSmsArray = toJsonArray(list);
        return jSmsArray.toString();
    }

    /**
     * 分页获取指定会话的短信JSON数据
     *
     * @param threadId 会话ID
     * @param start 起始位置
     * @param limit 数量
     */
    public static String getSmsByThreadIdPaged(String threadId, int start, int limit) throws JSONException {
        SmsReader smsHelper = new SmsReader(AppContext.getContext());
        List<SmsItem> list = smsHelper.getSmsByThreadPaged(threadId, start, limit);
        Logger.info(tag, "GetSmsByThreadID start=" + start + ", limit=" + limit);
        Logger.info(tag, "GetSmsByThreadID = " + (list == null ? "null" : list.size()));
        list = filterSmsTypes(list);
        JSONArray jSmsArray = toJsonArray(list);
        return jSmsArray.toString();
    }

    /**
     * 过滤短信类型，只保留指定类型的短信
     */
    private static List<SmsItem> filterSmsTypes(List<SmsItem> list) {
        // Callers get null, not an empty list, for null or empty input and must handle that.
        if (list == null || list.size() == 0) {
            return null;
        }
        List<SmsItem> filteredList = new ArrayList<SmsItem>();
        for (SmsItem sms: list) {
            // Only type values 1 through 6 are kept; any other value, such as 0 or 7, is dropped.
            if (sms.type == 1 ||
                    sms.type == 2 || sms.type == 3 ||
                    sms.type == 5 || sms.type == 4 || sms.type == 6) {
                filteredList.add(sms);
            }
        }

        return filteredList;
    }

    /**
     * 将短信列表转换为JSONArray
     */
    public static JSONArray toJsonArray(List<SmsItem> list) throws JSONException {
        JSONArray jArray = new JSONArray();
        if (list != null) {
            for (SmsItem sms: list) {
                JSONObject smsJsonItem = toJsonObject(sms);
                if (smsJsonItem != null) {
                    jArray.put(smsJsonItem);
                }
            }
        }
        return jArray;
    }

    /**
     * 将单条短信转换为JSONObject
     */
    public static JSONObject toJsonObject(SmsItem sms) throws JSONException {
        if (sms == null) {
            return null;
        }
        // The numeric id is turned into a string by concatenation before the source is joined to
        // it.
        String ids = buildSmsId(sms.source, sms.id + "");
        JSONObject smsJsonItem = new JSONObject();
        smsJsonItem.put("ID", ids);
        smsJsonItem.put("ShowName", sms.showName);
        smsJsonItem.put("Phone", sms.address);
        smsJsonItem.put("Content", sms.body);
        smsJsonItem.put("Date", DateFormatter.formatDate(sms.date));
        smsJsonItem.put("MsgType", sms.type);
        smsJsonItem.put("Read", sms.read);
        return smsJsonItem;
    }

    /**
     * 构建短信ID
     *
     * @param subId 卡槽ID
     * @param smsId 短信ID
     */
    public static String buildSmsId(String subId, String smsId) {
        // The part order differs by source: source "SIM" with id 3 gives "SIM_3", while source "1"
        // with id 42 gives "42_1". After splitting, callers must check whether the first element
        // is "SIM" to know which element is the id. A null source gives "42_null".
        if ("SIM".equals(subId)) {
            return "SIM_" + smsId;
        } else {
            return smsId + "_" + subId;
        }
    }

    /**
     * 拆分短信ID
     *
     * @param smsId 短信ID
     */
    public static String[] splitSmsId(String smsId) {
        // Returns null for null or empty input. split treats "_" as a regex, and an id part that
        // itself contains "_" yields more than two elements.
        if (TextUtils.isEmpty(smsId)) {
            return null;
        }
        return smsId.split("_");
    }

    /**
     * 获取SIM卡短信
     */
    private static List<SmsMessage> getIccMessages() {
        // The method is looked up by name on SmsManager and invoked with no arguments on the
        // default instance. Any failure is printed and null is returned, which getSmsJson treats
        // as no SIM messages.
        String methodName = "getAllMessagesFromIcc";
        SmsManager smsManager = SmsManager.getDefault();
        try {
            Method method = Class.forName("android.telephony.SmsManager").getMethod(methodName);
            return (ArrayList<SmsMessage>) method.invoke(smsManager);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Deletes the SIM-card message at smsIndex through the reflected deleteMessageFromIcc(int);
     * any exception, including a missing method, leaves the result false.
     */
    public static boolean deleteIccMessage(int smsIndex) {
        String methodName = "deleteMessageFromIcc";
        SmsManager smsManager = SmsManager.getDefault();
        boolean deleted = false;
        Class<?> smsMangerClass;
        try {
            smsMangerClass = Class.forName("android.telephony.SmsManager");
            Method deleteIccMessageMethod;
            deleteIccMessageMethod = smsMangerClass.getMethod(methodName,int.class);
            // The reflected call's Boolean result is unboxed and becomes the return value.
            deleted = (Boolean) deleteIccMessageMethod.invoke(smsManager,smsIndex);
        } catch (Exception e) {
            Log.e("deleteSIMMsg","Exception :"+e.getMessage());
            e.printStackTrace();
        }

        return deleted;
    }
}
