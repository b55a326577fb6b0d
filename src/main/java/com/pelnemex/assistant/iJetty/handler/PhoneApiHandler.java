/*
 * Exposes phone data to HTTP requests: most static methods parse a JSON request body and read or
 * change SMS, contact groups, contacts, call logs or browser bookmarks through Android content
 * providers or DAO helpers. Each returns a JSON string or writes one to the servlet response.
 * Batch methods walk a JSON array and use an "Operator" value to pick add (1), modify (2) or
 * delete (3), and they echo back only the items that took effect. Several readers call
 * notifyListener when a read comes back empty, so a registered listener can ask for permission.
 * The only shared state is the application context from AppContext and the listener held by
 * ListenerRegistry, so nothing is kept between calls.
 */
package com.pelnemex.assistant.iJetty.handler;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.pelnemex.permission.util.PermissionUtil;
import com.pelnemex.common.date.DateFormatter;
import com.pelnemex.common.log.Logger;
import com.pelnemex.assistant.util.HashUtils;
import com.pelnemex.assistant.AppContext;
import com.pelnemex.airmore.iJetty.handler.RequestUploadUtils;
import com.pelnemex.assistant.callback.ListenerRegistry;
import com.pelnemex.assistant.device.DeviceUtils;
import com.pelnemex.assistant.iJetty.contact.CallLogJson;
import com.pelnemex.assistant.iJetty.contact.ContactJson;
import com.pelnemex.assistant.iJetty.files.BookmarkProvider;
import com.pelnemex.assistant.iJetty.json.SmsJson;
import com.pelnemex.assistant.receiver.SmsBroadcastReceiver;
import com.pelnemex.assistant.sms.SmsContentObserver;
import com.phone.data.db.dao.ContactDao;
import com.phone.data.db.dao.GroupDao;
import com.phone.data.db.dao.CallLogDao;
import com.phone.data.model.ContactEntity;
import com.phone.data.model.GroupEntity;
import com.phone.data.model.CallLogEntity;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机API接口处理类
 */
public class PhoneApiHandler {
    /**
     * Returns one page of SMS JSON built by SmsJson. "Start" and "Limit" are read with getInt, so
     * a missing key throws JSONException to the caller. Any failure inside getSmsJson is logged
     * and leaves the result null.
     */
    public static String getMessages(String reqData, HttpServletResponse resp) throws JSONException {
        String responseData = null;
        JSONObject jsonObject = new JSONObject(reqData);
        int start = jsonObject.getInt("Start");
        int limit = jsonObject.getInt("Limit");
        try {
            responseData = SmsJson.getSmsJson(start, limit);
        } catch (Exception e) {
            Logger.exception(e,"ProcessMsgHttpRequest getMessage");
        }
        // An empty first page is taken as either no SMS permission or no messages, so the listener
        // is told. Example: start 0 with a null result notifies it, while start 20 with an empty
        // result just returns empty.
        if (start == 0 && TextUtils.isEmpty(responseData)) {
            Logger.warn("短信没权限或者数量为0");
            notifyListener();
        }
        return responseData;
    }

    /**
     * Writes conversation summaries straight to the response. An empty body returns every session,
     * and a JSON body returns a page of them. A malformed body is only logged and nothing is
     * written.
     */
    public static void getLatestMessages(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        try {
            String reqData = RequestUploadUtils.readBody(req);
            String responseData;

            if (TextUtils.isEmpty(reqData)) {
                responseData = SmsJson.getAllSessionsJson();
            } else {
                JSONObject jsonObject = new JSONObject(reqData);
                // optInt turns a missing "Start" or "Limit" into 0 instead of throwing.
                int start = jsonObject.optInt("Start");
                int limit = jsonObject.optInt("Limit");
                responseData = SmsJson.getSessionsJson(start, limit);
            }

            HttpResponseHelper.writeText(resp, responseData);
        } catch (JSONException e) {
            Logger.exception(e,"MessageGetLatest ex");
        }
    }

    /**
     * Writes the messages of one conversation to the response. The thread id comes from "ID", and
     * paging applies only when the body has both "Start" and "Limit". With no "ID" key, the null
     * responseData is what gets written.
     */
    public static void getMessageList(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        try {
            String reqData = RequestUploadUtils.readBody(req);

            String responseData = null;

            JSONObject jsonObject = new JSONObject(reqData);
            if (jsonObject.has("ID")) {
                String id = jsonObject.getString("ID");
                String[] ids = SmsJson.splitSmsId(id);
                // A compound ID that splits into exactly two parts gives its second part as the
                // thread id. Otherwise the whole ID string is used unchanged.
                if (ids != null && ids.length == 2) {
                    id = ids[1];
                }
                if (jsonObject.has("Start") && jsonObject.has("Limit")) {
                    int start = jsonObject.optInt("Start");
                    int limit = jsonObject.optInt("Limit");
                    responseData = SmsJson.getSmsByThreadIdPaged(id, start, limit);
                } else {
                    responseData = SmsJson.getSmsByThreadId(id);
                }
            }

            HttpResponseHelper.writeText(resp, responseData);
        } catch (JSONException e) {
            Logger.exception(e,"MessageGetList ex");
        }
    }

    /**
     * Applies a batch of SMS add or modify requests to the system SMS provider. It returns a JSON
     * array of the objects that succeeded, or an empty string when none did.
     */
    public static String saveMessages(String reqData) throws ParseException, JSONException {
        JSONArray reqArray = new JSONArray(reqData);

        JSONArray respArray = new JSONArray();

        String phone, content, date, id;
        JSONObject dataObj;

        // Each request field is copied into a provider column: Phone becomes address, Content
        // becomes body, Date becomes date and MsgType becomes type.
        Uri SMS_URI = Uri.parse("content://sms/");
        Context context = AppContext.getContext();
        final ContentResolver resolver = context.getContentResolver();
        final int length = reqArray.length();
        for (int index = 0; index < length; index++) {
            dataObj = reqArray.getJSONObject(index);
            ContentValues values = new ContentValues();
            phone = dataObj.optString("Phone");
            content = dataObj.optString("Content");
            date = dataObj.optString("Date");

            values.put("address", phone);
            values.put("body", content);
            // parseDate can throw ParseException, and nothing here catches it. That ends the whole
            // batch while rows already inserted for earlier items stay in the provider.
            values.put("date", DateFormatter.parseDate(date));
            values.put("type", dataObj.optInt("MsgType"));

            id = dataObj.optString("ID");

            // Operator 1 inserts a message and operator 2 updates one. Any other value leaves the
            // item out of the response.
            int operator = dataObj.optInt("Operator");

            switch (operator) {
                case 1: {
                    boolean exist = false;
                    String originId = null;
                    String thread_id = null;

                    // The existence check looks up the first part of the compound ID as a row _id.
                    // An ID that does not split skips the lookup, so the item counts as new.
                    String[] array = SmsJson.splitSmsId(id);
                    if (array != null) {
                        String selection = "_id=?";
                        String[] selectionArgs = new String[]{array[0]};
                        String sortOrder = null;

                        Cursor result = resolver.query(SMS_URI, new String[]{"thread_id"}, selection, selectionArgs, sortOrder);
                        if ((result != null) && result.getCount() > 0) {
                            exist = true;

                        }
                        if (result != null) {
                            result.close();
                        }
                    }
                    // A message that already exists is neither inserted again nor echoed back.
                    if (!exist) {
                        Uri uri_new = resolver.insert(SMS_URI, values);
                        Logger.log("ProcessMsgHttpRequest", "update message add:" + ((uri_new == null) ? "" : uri_new.toString()));
                        if (uri_new == null) {
                            // A failed insert leaves the switch without echoing the item.
                            break;
                        }

                        // The new row id is the numeric tail of the insert URI. The provider
                        // assigns thread_id, so it is read back before the client ID is rebuilt as
                        // a compound of thread id and row id.
                        originId = String.valueOf(ContentUris.parseId(uri_new));
                        Cursor result_threadid = resolver.query(SMS_URI, new String[]{"thread_id"}, "_id=?", new String[]{originId}, null);
                        if ((result_threadid != null)) {
                            if (result_threadid.getCount() > 0 && result_threadid.moveToFirst()) {
                                thread_id = result_threadid.getString(0);
                                dataObj.put("ID", SmsJson.buildSmsId(thread_id, originId));

                                respArray.put(dataObj);
                            }

                            result_threadid.close();
                        }

                    }
                    break;
                }
                case 2: {
                    String[] ids = SmsJson.splitSmsId(id);
                    Uri uri = Uri.parse("content://sms");

                    Logger.log("ProcessMsgHttpRequest", "update message mod:" + uri.toString());

                    // The update targets the row whose _id is the first part of the compound ID.
                    // The item is echoed only if at least one row changed.
                    if (resolver.update(uri, values, "_id=?", new String[]{ids[0]}) > 0) {
                        respArray.put(dataObj);
                    }
                }
                break;
            }
        }

        if (respArray.length() > 0) {
            return respArray.toString();
        } else {
            return "";
        }
    }

    /**
     * Deletes SMS by compound ID and returns {"Result": n}, where n is the number of messages
     * actually removed. An entry that splits into fewer than two parts is skipped without
     * counting.
     */
    public static String deleteMessages(String reqData) throws JSONException {
        JSONArray reqArray = new JSONArray(reqData);
        final JSONObject jsonObject = new JSONObject();
        int deletedRows = 0;

        Context context = AppContext.getContext();
        ContentResolver resolver = context.getContentResolver();
        String id, originId;
        String[] parameters;
        for (int index = 0; index < reqArray.length(); index++) {
            id = reqArray.get(index).toString();
            Logger.info("ProcessMsgHttpRequest delMessage id : " + id);
            parameters = SmsJson.splitSmsId(id);
            if (parameters.length >= 2) {
                // Parts like ["SIM", "3"] delete SIM-card message index 3. A non-numeric index
                // makes Integer.valueOf throw NumberFormatException, which is not caught here.
                if (parameters[0].equals("SIM")) {
                    boolean rt = SmsJson.deleteIccMessage(Integer.valueOf(parameters[1]));
                    if (rt) {
                        deletedRows++;
                    }
                } else {
                    // For phone-storage messages the first part is the row _id and the second is
                    // the thread id. The delete runs against that conversation's URI.
                    originId = parameters[0];
                    int threadId = Integer.valueOf(parameters[1]);
                    Uri uri = Uri.parse("content://sms/conversations/" + threadId);
                    if (resolver.delete(uri, "_id=?", new String[]{originId}) > 0) {
                        deletedRows++;
                    }
                }
            }
        }
        jsonObject.put("Result", deletedRows);
        Logger.info("ProcessMsgHttpRequest delMessage deletedRows : " + deletedRows);
        return jsonObject.toString();
    }

    /**
     * Sends one SMS text to one or more recipients and writes nothing to resp. It returns silently
     * when the SIM is not ready, the body is not JSON, or MsgID, Content or Numbers is empty.
     */
    public static void sendMessages(String reqData, HttpServletResponse resp) {
        boolean mayUse = DeviceUtils.isSimReady();
        if (!mayUse) {
            Logger.info("sendMessage : SIM can't use!!!");
            return;
        }
        JSONObject reqObj;
        try {
            reqObj = new JSONObject(reqData);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String uniqueId = reqObj.optString("MsgID");
        String number = reqObj.optString("Numbers");
        String content = reqObj.optString("Content");

        if (TextUtils.isEmpty(uniqueId)) {
            Logger.info("sendMessage : uniqueId is null!!!");
            return;
        }
        if (TextUtils.isEmpty(content)) {
            Logger.error("sendMessage : content is null!!!");
            return;
        }
        // The trim happens after the emptiness check, so that check sees the untrimmed text.
        content = content.trim();
        if (TextUtils.isEmpty(number)) {
            Logger.error("sendMessage : number is null!!!");
            return;
        }

        String[] numbers;
        // "*" is a regex metacharacter, so it is wrapped in a character class. Example: "123*456"
        // gives ["123", "456"]. String.split drops trailing empty pieces, so "123*" gives ["123"].
        if (number.contains("*")) {
            numbers = number.split("[*]");
        } else {
            numbers = new String[]{number};
        }
        SmsManager smsManager = SmsManager.getDefault();
        int requestCode = 0;
        for (String num : numbers) {
            // Each recipient gets its own request code, starting at 1. PendingIntent matching
            // ignores extras, so with one shared code FLAG_UPDATE_CURRENT would fold every
            // recipient into a single intent carrying the last number.
            requestCode++;
            SmsBroadcastReceiver.SmsRecord receiverEntry = new SmsBroadcastReceiver.SmsRecord();
            receiverEntry.uniqueId = uniqueId;
            receiverEntry.number = num;
            receiverEntry.content = content;
            receiverEntry.contentKey = HashUtils.hash(content);
            receiverEntry.sendTime = System.currentTimeMillis();

            // The record is registered with the content observer before sending, keyed by number.
            // It carries a hash of the content and the send time so later provider changes can be
            // matched to this send.
            SmsContentObserver.registerReceiver(num, receiverEntry);

            long tSent = System.currentTimeMillis();
            // setPackage limits the sent and delivered broadcasts to this app. Both intents carry
            // the same UniqueID, Number, Content and SendTime so a receiver can tie the result
            // back to the request.
            Intent intentSent = new Intent("com.pelnemex.manager.SENT_SMS_ACTION");
            intentSent.setPackage(AppContext.getContext().getPackageName());
            intentSent.putExtra("UniqueID", uniqueId);
            intentSent.putExtra("Number", num);
            intentSent.putExtra("Content", content);
            intentSent.putExtra("SendTime", tSent);
            PendingIntent sentIntent = PendingIntent.getBroadcast(AppContext.getContext(), requestCode, intentSent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent intentDelivered = new Intent("com.pelnemex.manager.DELIVERED_SMS_ACTION");
            intentDelivered.setPackage(AppContext.getContext().getPackageName());
            intentDelivered.putExtra("UniqueID", uniqueId);
            intentDelivered.putExtra("Number", num);
            intentDelivered.putExtra("Content", content);
            intentDelivered.putExtra("SendTime", tSent);
            PendingIntent deliveredIntent = PendingIntent.getBroadcast(AppContext.getContext(), requestCode, intentDelivered, PendingIntent.FLAG_UPDATE_CURRENT);

            ArrayList<String> divideContents = smsManager.divideMessage(content);
            // Text longer than one SMS goes out as a multipart message. The intent lists hold a
            // single sent intent and a single delivered intent, whatever the part count.
            if (divideContents.size() > 1) {
                Logger.log("ProcessMsgHttpRequest", "sendMultipartTextMessage: " + num);
                ArrayList<PendingIntent> sentIntents = new ArrayList<>();
                ArrayList<PendingIntent> deliveredIntents = new ArrayList<>();
                sentIntents.add(sentIntent);
                deliveredIntents.add(deliveredIntent);
                smsManager.sendMultipartTextMessage(num, null, divideContents, sentIntents, deliveredIntents);
            } else {
                Logger.log("ProcessMsgHttpRequest", "sendTextMessage: " + num);
                smsManager.sendTextMessage(num, null, content, sentIntent, deliveredIntent);
            }
        }
    }

    /**
     * Returns the contact groups as JSON produced by ContactJson.
     */
    public static String getGroups() throws JSONException {
        return ContactJson.getGroupsJson();
    }

    /**
     * Returns {"Result": id}, using the id rules of addGroup.
     */
    public static String createGroup(String reqData) throws JSONException {
        JSONObject reqObj = new JSONObject(reqData);
        String groupName = reqObj.optString("GroupName");
        JSONObject respObject = new JSONObject();
        long respId = addGroup(groupName);
        respObject.put("Result", respId);
        return respObject.toString();
    }

    /**
     * Creates a contact group unless one with exactly the same name exists, and returns the group
     * id. The lookup scans every group with a case-sensitive equals. optString never yields null,
     * so a missing name arrives as "" and is matched like any other name.
     */
    private static long addGroup(String groupName) {
        Logger.info("addGroup() groupName:" + groupName);

        GroupDao contactGroupDao = new GroupDao(AppContext.getContext());
        GroupEntity contactGroupEntity = null;
        List<GroupEntity> defaultGroups = contactGroupDao.queryGroups(null);
        if (defaultGroups != null) {
            for (GroupEntity groupEntity : defaultGroups) {
                if (groupName.equals(groupEntity.name)) {
                    contactGroupEntity = groupEntity;
                    break;
                }
            }
        }
        if (contactGroupEntity != null) {
            Logger.warn("group already exist:" + groupName);
            // An existing group's id is returned as if it had just been created, so callers cannot
            // tell the two cases apart.
            return contactGroupEntity.id;
        }

        contactGroupEntity = new GroupEntity();
        contactGroupEntity.name = groupName;
        Uri uri = contactGroupDao.insertGroup(contactGroupEntity);
        // -1 is what callers receive when the DAO returns no URI.
        long result = -1;
        if (uri != null) {
            result = ContentUris.parseId(uri);
        }
        Logger.info("addGroup result groupId:" + result);

        return result;
    }

    /**
     * Deletes by id only, with no name set on the entity, and returns the DAO's row count.
     */
    private static int deleteGroup(int groupId) {
        GroupEntity entity = new GroupEntity();
        entity.id = groupId;
        return new GroupDao(AppContext.getContext()).deleteGroup(entity);
    }

    /**
     * Runs a batch of group operations, where each object carries its own Operator. Operator 1 is
     * always echoed with its ID. Operators 2 and 3 are echoed only when a row changed. Unknown
     * operators are dropped. A non-numeric ID makes Integer.valueOf throw NumberFormatException,
     * which ends the batch.
     */
    public static String manageGroups(String reqData) throws JSONException {
        JSONArray reqArray = new JSONArray(reqData);

        JSONArray respArray = new JSONArray();

        GroupDao groupDao = new GroupDao(AppContext.getContext());
        int operator;
        for (int index = 0; index < reqArray.length(); index++) {
            JSONObject reqObject = reqArray.getJSONObject(index);

            operator = reqObject.optInt("Operator");

            switch (operator) {
                case 1: {
                    String name = reqObject.optString("GroupName");
                    long id = addGroup(name);
                    // The ID may be an existing group's id or -1, as addGroup returns them.
                    reqObject.put("ID", String.valueOf(id));

                    respArray.put(reqObject);

                    break;
                }
                case 2: {
                    final String id = reqObject.optString("ID");
                    String name = reqObject.optString("GroupName");
                    GroupEntity entity = new GroupEntity();
                    entity.id = Integer.valueOf(id);
                    entity.name = name;
                    if (groupDao.updateGroup(entity) > 0) {
                        respArray.put(reqObject);
                    }
                    break;
                }
                case 3: {
                    String id = reqObject.optString("ID");
                    int result = deleteGroup(Integer.valueOf(id));
                    if (result > 0) {
                        respArray.put(reqObject);
                    }
                    break;
                }
            }
        }

        return respArray.toString();
    }

    /**
     * Deletes one group and reports {"Result": 1} when any row was removed, else 0.
     */
    public static String removeGroup(String reqData) throws JSONException {
        final JSONObject jsonObject = new JSONObject(reqData);

        String groupId = jsonObject.optString("ID");
        final JSONObject respObject = new JSONObject();
        int result = deleteGroup(Integer.valueOf(groupId));
        respObject.put("Result", result > 0 ? 1 : 0);
        return respObject.toString();
    }

    /**
     * Puts the contact given by "ID" into the group given by "GroupID". The result is 1 when the
     * DAO returns a URI.
     */
    public static String moveContactToGroup(final String reqData) throws JSONException {
        final JSONObject jsonObject = new JSONObject(reqData);
        String rawId = jsonObject.optString("ID");
        String groupId = jsonObject.optString("GroupID");
        Uri uri = new ContactDao(AppContext.getContext()).moveToGroup(rawId, groupId);
        JSONObject jsonObject2 = new JSONObject();
        jsonObject2.put("Result", (uri != null) ? 1 : 0);
        Logger.warn("moveContactGroup() result:" + jsonObject2.toString());
        return jsonObject2.toString();
    }

    /**
     * Returns one page of contacts. "[]" from ContactJson marks an empty page, which is logged
     * with the device's contact count and returned as an empty string. Only an empty first page
     * notifies the listener.
     */
    public static String getContacts(final String reqData, final HttpServletResponse resp) throws JSONException {
        final JSONObject jsonObject = new JSONObject(reqData);
        final int start = jsonObject.getInt("Start");
        final int limit = jsonObject.getInt("Limit");
        final String responseData = ContactJson.loadContacts(start, limit);
        if ("[]".equals(responseData)) {
            Logger.warn("getContact is null,reqData:" + reqData + ", count:" + DeviceUtils.getContactCount());
            if (start == 0) {
                notifyListener();
            }
            return "";
        }
        return responseData;

    }

    /**
     * Applies a contact batch and writes the result to the response. On any failure or empty input
     * it writes {"Result": 0} instead.
     */
    public static void manageContacts(String reqData, HttpServletResponse resp) throws Exception {
        JSONArray reqArray = new JSONArray(reqData);

        JSONArray respArray = new JSONArray();

        if (reqArray.length() > 0) {
            // Only the first object's Operator is read, and it applies to the whole array.
            // Example: [{"Operator":1,...},{"Operator":3,...}] inserts both.
            int operator = reqArray.getJSONObject(0).optInt("Operator");

            ContactDao contactDao = new ContactDao(AppContext.getContext());

            List<String> respIds = new ArrayList<>();

            switch (operator) {
                case 1: {
                    insertContacts(contactDao, reqArray, respIds);
                    break;
                }
                case 2: {
                    updateContactEntries(contactDao, reqArray, respIds);
                    break;
                }
                case 3: {
                    deleteContactEntries(contactDao, reqArray, respIds);
                    break;
                }
            }

            Logger.log("ProcessMsgHttpRequest", "updateContact: " + operator + ", " + respIds.size());
            if (!respIds.isEmpty()) {
                if (operator == 1 || operator == 2) {
                    // After an add or update the contacts are read back from the DAO by id, so the
                    // response reflects what was stored. A delete can only echo the ids.
                    final List<ContactEntity> contacts = contactDao.queryByIds(respIds.toArray(new String[respIds.size()]));
                    respArray = ContactJson.contactsToJson(contacts);
                } else if (operator == 3) {
                    respArray = ContactJson.idsToJson(respIds);
                }
            }
        }

        if (respArray.length() > 0) {
            HttpResponseHelper.writeText(resp, respArray.toString());
        } else {
            Logger.log("ProcessMsgHttpRequest", "updateContact respArray is null!");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Result", 0);
            HttpResponseHelper.writeText(resp, jsonObject.toString());
        }
    }

    /**
     * Inserts each entry on its own, logging failures and moving on, so one bad entry does not
     * stop the rest. The new id is the last segment of the insert URI.
     */
    private static void insertContacts(ContactDao contactDao, JSONArray reqArray, List<String> respIds) {
        int length = reqArray.length();
        for (int index = 0; index < length; index++) {
            try {
                JSONObject reqObj = reqArray.getJSONObject(index);
                String id = null;
                final ContactEntity entity = ContactJson.jsonToContact(reqObj);
                Uri uri = contactDao.insertContact(entity);
                if (uri != null) {
                    id = uri.getLastPathSegment();
                    if (id != null) {
                        respIds.add(id);
                    }
                }
            } catch (Exception e) {
                Logger.exception(e,"ProcessMsgHttpRequest contactAdd ex");
            }
        }
    }

    /**
     * Updates only contacts that already exist under "ID". A missing "ID" key makes getString
     * throw, which is caught per entry. The id recorded is the one on the entity converted from
     * the request.
     */
    private static void updateContactEntries(ContactDao contactDao, JSONArray reqArray, List<String> respIds) {
        JSONObject reqObj;
        int length = reqArray.length();
        for (int index = 0; index < length; index++) {
            try {
                reqObj = reqArray.getJSONObject(index);
                String id = reqObj.getString("ID");
                ContactEntity entity = contactDao.queryById(id);
                if (entity != null) {
                    final ContactEntity entity1 = ContactJson.jsonToContact(reqObj);
                    int result = contactDao.updateContact(entity1);
                    if (result > 0) {
                        respIds.add(entity1.id);
                    }
                }
            } catch (Exception e) {
                Logger.exception(e,"ProcessMsgHttpRequest contactUpdate ex");
            }
        }
    }

    /**
     * A missing "ID" becomes "" through optString and is still passed to deleteContact. Only ids
     * with at least one deleted row are recorded.
     */
    private static void deleteContactEntries(ContactDao contactDao, JSONArray reqArray, List<String> respIds) {
        JSONObject reqObj;
        int length = reqArray.length();
        for (int index = 0; index < length; index++) {
            try {
                reqObj = reqArray.getJSONObject(index);
                String id = reqObj.optString("ID");
                int result = contactDao.deleteContact(id);
                if (result > 0) {
                    respIds.add(id);
                }
            } catch (Exception e) {
                Logger.exception(e,"ProcessMsgHttpRequest contactDelete ex");
            }
        }
    }

    /**
     * Returns one page of call logs, or an empty string when the device reports no call log
     * entries. A zero count is taken as missing permission and notifies the listener on any page,
     * not only the first. getInt makes "Start" and "Limit" required.
     */
    public static String getCallLogs(String reqData, final HttpServletResponse resp) throws JSONException {
        final JSONObject jsonObject = new JSONObject(reqData);
        final int start = jsonObject.getInt("Start");
        final int limit = jsonObject.getInt("Limit");

        if (DeviceUtils.getCallLogCount() > 0) {
            return CallLogJson.loadLogs(start, limit);
        } else {
            Logger.warn("获取通话记录没权限 -1");
            notifyListener();
        }
        return "";
    }

    /**
     * Inserts call log entries converted from JSON and echoes each stored object with its new
     * numeric ID. It returns an empty string when nothing was stored. Entries that CallLogJson
     * cannot convert are skipped.
     */
    public static String addRecords(String reqData) throws Exception {
        JSONArray reqArray = new JSONArray(reqData);
        JSONArray respArray = new JSONArray();

        JSONObject dataObj;
        CallLogEntity entity;

        CallLogDao recordDao = new CallLogDao(AppContext.getContext());
        for (int index = 0; index < reqArray.length(); index++) {
            dataObj = reqArray.optJSONObject(index);
            entity = CallLogJson.fromJson(dataObj);
            if (entity != null) {
                final Uri uri = recordDao.insertCallLog(entity);
                if (uri != null) {
                    dataObj.put("ID", String.valueOf(ContentUris.parseId(uri)));
                    respArray.put(dataObj);
                }
            }
        }
        return respArray.length() > 0 ? respArray.toString() : "";
    }

    /**
     * Deletes call logs by numeric id, and a -1 anywhere in the array means delete all. Example:
     * [5,7] deletes ids "5" and "7", while [5,-1] deletes every entry. optInt turns a non-numeric
     * element into 0.
     */
    public static String deleteRecords(String reqData) throws JSONException {
        final JSONArray jsonArray = new JSONArray(reqData);
        final JSONObject jsonObject = new JSONObject();

        boolean removeAll = false;
        String[] ids = new String[jsonArray.length()];
        for (int index = 0; index < jsonArray.length(); index++) {
            int value = jsonArray.optInt(index);
            if (value == -1) {
                removeAll = true;
                break;
            } else {
                ids[index] = String.valueOf(value);
            }
        }

        CallLogDao recordDao = new CallLogDao(AppContext.getContext());

        // The result is the DAO's return value for whichever delete ran.
        jsonObject.put("Result", removeAll ? recordDao.deleteAllCallLogs() : recordDao.deleteCallLogs(ids));
        return jsonObject.toString();
    }

    /**
     * Starts a call to "Number" and always answers {"Result": 1}, even when the number is empty
     * and nothing is started.
     */
    public static String dialNumber(String reqData) throws JSONException {
        JSONObject obj = new JSONObject(reqData);
        String number = obj.optString("Number");
        if (!TextUtils.isEmpty(number)) {
            final Context context = AppContext.getContext();
            // Without CALL_PHONE the dialer only opens with the number filled in. With it,
            // ACTION_CALL places the call directly. FLAG_ACTIVITY_NEW_TASK is needed because the
            // activity is started from the application context rather than from an activity.
            if (PermissionUtil.lacksPermissions(context, Manifest.permission.CALL_PHONE)) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }

        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("Result", 1);
        return jsonObject.toString();
    }

    /**
     * Lists browser bookmarks from BookmarkProvider as JSON objects. From API level 23 (M) on, it
     * returns an empty array without querying.
     */
    public static String getBookmarks() throws JSONException{
        JSONArray addresses = new JSONArray();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return addresses.toString();
        }

        final Context context = AppContext.getContext();
        final ContentResolver resolver = context.getContentResolver();
        final Uri bookmarksUri = BookmarkProvider.uri;
        Cursor cursor = resolver.query(bookmarksUri, BookmarkProvider.projection, "bookmark = 1", null, null);

        // Position is the row's order in the cursor, counting from 0. BookMark is 0 for an empty
        // url and 1 otherwise. ParentID is always empty.
        if (cursor != null && cursor.moveToFirst()) {
            int index = 0;
            do {
                String url = cursor.getString(cursor.getColumnIndex("url"));
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("WebSite", url);
                jsonObject.put("Title", cursor.getString(cursor.getColumnIndex("title")));
                String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                jsonObject.put("Date", DateFormatter.formatDate(cursor.getLong(cursor.getColumnIndexOrThrow("date"))));
                jsonObject.put("ID", id);
                jsonObject.put("Position", index);
                if (url.equals("")) {
                    jsonObject.put("BookMark", 0);
                } else {
                    jsonObject.put("BookMark", 1);
                }
                jsonObject.put("ParentID", "");
                addresses.put(jsonObject);
                index++;
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return addresses.toString();
    }

    /**
     * Applies a batch of bookmark operations. Every item gets title, url, the current time and
     * bookmark = 1. The response is returned only while the last item is handled. If that item's
     * operator is not 1, 2 or 3, or its update throws, the method returns "". From API level 23
     * on, it returns "" at once.
     */
    public static String manageBookmarks(String reqData) throws JSONException{
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return "";
        }

        JSONArray reqArray = new JSONArray(reqData);
        JSONArray respArray = new JSONArray();

        JSONObject reqObj;
        String title, webSite, ID;
        int operator;

        // Delete ids are collected into one IN clause that runs only when the last item is
        // reached. Each id is quoted by sqlEscapeString. Example: deletes of ids 4 and 9 give "_id
        // in ( '4', '9' ) and bookmark = 1".
        StringBuilder idBuilder = new StringBuilder();
        idBuilder.append("_id");
        idBuilder.append(" in ( ");

        Context context;
        ContentResolver resolver;
        Uri bookmark;
        ContentValues values;
        for(int index = 0; index < reqArray.length(); index ++) {
            reqObj = reqArray.optJSONObject(index);
            values = new ContentValues();
            title = reqObj.optString("Title");
            webSite = reqObj.optString("WebSite");

            values.put("title", title);
            long ts = System.currentTimeMillis();
            values.put("date", ts);
            values.put("url", webSite);
            values.put("bookmark", 1);

            operator = reqObj.optInt("Operator");
            switch (operator){
                case 1:
                    Uri uri = null;

                    context = AppContext.getContext();
                    resolver = context.getContentResolver();
                    bookmark = BookmarkProvider.uri;
                    try{
                        uri = resolver.insert(bookmark, values);
                    }catch(Exception e){
                        Logger.warn("不存在自带浏览器");
                    }

                    // A null URI covers both a failed insert and an insert that threw. Such an
                    // item is echoed only when it is the last one.
                    if(uri == null){
                        Logger.warn("插入网址已存在");
                        if(index == reqArray.length() - 1){
                            respArray.put(reqObj);
                        }
                    }else{
                        // The new bookmark id is the text after the last "/" in the insert URI.
                        reqObj.put("ID", uri.toString().substring(uri.toString().lastIndexOf("/") + 1));
                        reqObj.put("Date", DateFormatter.formatDate(ts));
                        respArray.put(reqObj);
                    }

                    if(index == reqArray.length() - 1){
                        return respArray.toString();
                    }
                    break;
                case 2:
                    try{
                        ID = reqObj.optString("ID");
                        reqObj.put("Date", DateFormatter.formatDate(ts));
                        int result = 0;
                        context = AppContext.getContext();
                        resolver = context.getContentResolver();
                        bookmark = BookmarkProvider.uri;
                        // Both the update and the echoed object use the same current time,
                        // formatted for the response.
                        result = resolver.update(bookmark, values, "_id=?", new String[]{ID});
                        Logger.info("addWebRecord mod : " + result + "/" + ID);
                        if(result > 0){
                            respArray.put(reqObj);
                        }

                        if(index == reqArray.length() - 1){
                            return respArray.toString();
                        }
                    }catch(Exception e){
                        Logger.warn("MsgServer 1785: update webRecord error-->" + e.getMessage());
                    }
                    break;
                case 3:
                    ID = reqObj.optString("ID");
                    Logger.info("addWebRecord Del : " + ID);

                    // Only the last item executes the accumulated delete. If any row is removed,
                    // just that last object is echoed, not the earlier delete items.
                    if(index == reqArray.length() - 1){
                        idBuilder.append(DatabaseUtils.sqlEscapeString(ID));
                        idBuilder.append(" ) and bookmark = 1");
                        int result1 = 0;
                        try{
                            context = AppContext.getContext();
                            resolver = context.getContentResolver();
                            bookmark = BookmarkProvider.uri;
                            result1 = resolver.delete(bookmark, idBuilder.toString(), null);
                        }catch(Exception e){
                            Logger.warn("MsgServer 667: delete webRecord error-->" + e.getMessage());
                        }
                        if(result1 > 0){
                            respArray.put(reqObj);
                        }

                        if(index == reqArray.length() - 1){
                            return respArray.toString();
                        }
                    }else{
                        idBuilder.append(DatabaseUtils.sqlEscapeString(ID) + ", ");
                    }
                    break;
            }
        }

        return "";
    }

    /**
     * Deletes bookmarks by id in one statement and returns {"Result": n} with the provider's row
     * count. From API level 23 on, or when the provider throws, the result stays 0.
     */
    public static String deleteBookmarks(String reqData) throws JSONException{
        JSONArray reqArray = new JSONArray(reqData);
        JSONObject resultObj = new JSONObject();
        int result = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            resultObj.put("Result", result);
            return resultObj.toString();
        }

        StringBuilder idBuilder = new StringBuilder();
        idBuilder.append("_id");
        idBuilder.append(" in ( ");
        // The last id gets no trailing comma. Example: ["4","9"] gives "_id in ( '4', '9' ) and
        // bookmark = 1", and the bookmark = 1 condition keeps the delete to bookmark rows.
        for(int index = 0; index < reqArray.length(); index ++){
            String id = reqArray.get(index).toString();
            if(index == reqArray.length() - 1){
                idBuilder.append(DatabaseUtils.sqlEscapeString(id));
            }else{
                idBuilder.append(DatabaseUtils.sqlEscapeString(id) + ", ");
            }
        }
        idBuilder.append(" ) and bookmark = 1");

        Logger.warn("delWebRecord : " + idBuilder.toString());
        try{
            Context context = AppContext.getContext();
            ContentResolver resolver = context.getContentResolver();
            Uri bookmark = BookmarkProvider.uri;
            result = resolver.delete(bookmark, idBuilder.toString(), null);
        }catch(Exception e){
            Logger.warn("MsgServer 533: delete webRecord error-->" + e.getMessage());
        }
        resultObj.put("Result", result);
        return resultObj.toString();
    }

    /**
     * Asks the registered listener to request permissions, and does nothing when no listener is
     * registered.
     */
    private static void notifyListener() {
        final ListenerRegistry.Listener listener = ListenerRegistry.getInstance().getListener();
        if (listener != null) {
            listener.onPermissionRequired();
        }
    }

    /**
     * Returns a JSON array with one {"AccountName": name} per device account. An account whose
     * object cannot be built is printed and left out.
     */
    public static String getAccountNames() {
        JSONArray jsonArray = new JSONArray();
        for (DeviceUtils.AccountInfo accountInfo : DeviceUtils.getAccounts()) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("AccountName", accountInfo.name);
                jsonArray.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray.toString();
    }
}
