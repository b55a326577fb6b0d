/*
 * Turns JSON request bodies from a servlet into reads and writes on the phone's SMS store,
 * contacts and groups, call log and browser bookmarks, and also sends SMS and places calls. Each
 * public static method parses the raw JSON string and acts through the ContentResolver, the DAO
 * classes, SmsManager or an Intent. Most methods return a JSON string for the caller to write, but
 * processContacts writes its own response. The batch methods read an "Operator" field (1 add, 2
 * edit, 3 delete) and echo back only the items that succeeded, with new IDs filled in. Empty first
 * pages call notifyListener, the shared permission hook, and the bookmark methods do nothing from
 * Android M on.
 */
package com.pelnemex.assistant.iJetty.files;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.pelnemex.common.date.DateFormatter;
import com.pelnemex.common.log.Logger;
import com.pelnemex.assistant.AppContext;
import com.pelnemex.assistant.callback.ListenerRegistry;
import com.pelnemex.assistant.device.DeviceUtils;
import com.pelnemex.assistant.iJetty.contact.CallLogJson;
import com.pelnemex.assistant.iJetty.contact.ContactJson;
import com.pelnemex.assistant.iJetty.contact.SmsHelper;
import com.phone.data.db.dao.CallLogDao;
import com.phone.data.db.dao.ContactDao;
import com.phone.data.db.dao.GroupDao;
import com.phone.data.model.CallLogEntity;
import com.phone.data.model.ContactEntity;
import com.phone.data.model.GroupEntity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机处理客户端请求
 */
public class PhoneRequestHandler {

	/**
	 * Every member is static, so an instance carries no state.
	 */
	public PhoneRequestHandler() {
	}

	//--------------------------------------short message----------------------------------------------------------
	/**
	 * 获取短信
	 *
	 * @throws JSONException
	 */
	public static String getSmsPage(final String reqData, HttpServletResponse resp) throws JSONException {
		// The page size is fixed at 500: page 2 passes offset 1000 and count 500 to the helper.
		String resultStr;
		JSONObject jsObj = new JSONObject(reqData);
		int pageNum = jsObj.optInt("Page");

		resultStr = SmsHelper.getMessagesJson(pageNum * 500, 500);
		// An empty first page is read as missing SMS permission or an empty inbox, so the
		// permission listener is told. Empty later pages just end paging.
		if (pageNum == 0 && TextUtils.isEmpty(resultStr)) {
			Logger.info("短信没权限或者数量为0");
			notifyListener();
		}

		return resultStr;
	}

	/**
	 * 短信处理
	 *
	 * @throws ParseException
	 * @throws JSONException
	 */
	public static String saveSms(final String reqData) throws ParseException, JSONException {

		// The body is an array of message objects. Date must parse through DateFormatter, or a
		// ParseException aborts the whole batch, including rows already written.
		JSONArray jsonArr = new JSONArray(reqData);
		JSONArray newsmsArr = new JSONArray();
		ContentResolver resolver = AppContext.getContext().getContentResolver();
		for (int i = 0; i < jsonArr.length(); ++i) {
			JSONObject jsonObj = jsonArr.getJSONObject(i);
			int ope = jsonObj.optInt("Operator");
			String phone = jsonObj.optString("Phone");
			String msgContent = jsonObj.optString("Content");
			String msgDate = jsonObj.optString("Date");
			int msgType = jsonObj.optInt("MsgType");
			ContentValues values = new ContentValues();
			values.put("address", phone);
			values.put("body", msgContent);
			values.put("date", DateFormatter.parseDate(msgDate));
			// type = 1 表示接收
			values.put("type", msgType);
			// Operators other than 1 and 2 build the values but write nothing, and the item is not
			// echoed.
			Uri result = null;
			Uri resulturi = Uri.parse("content://sms/");
			switch (ope) {
				// 表示增加
				case 1:
					result = resolver.insert(resulturi, values);
					Logger.debug("ProcessMsgHttpRequest Add result uri: " + (result == null ? "" : result.toString()));
					if (result == null) {
						break;
					}

					// parseId reads the new row ID from the last path segment of the returned URI.
					// The row is then queried again to learn the thread it joined, which the
					// composite client ID needs.
					String id = String.valueOf(ContentUris.parseId(result));
					Cursor cur = resolver.query(resulturi, new String[]{"thread_id"}, "_id = ?",
							new String[]{id}, null);
					if (null != cur) {
						if (cur.getCount() > 0) {
							if (cur.moveToFirst()) {
								String threadId = cur.getString(0);
								// Only inserts whose thread lookup succeeds are echoed. A row
								// inserted without a readable thread_id is stored but not
								// reported.
								jsonObj.put("ID", SmsHelper.buildId(threadId, id));
								newsmsArr.put(jsonObj);
							}
						}
						cur.close();
					}
					break;

				// 修改
				case 2:
					String phone_id = jsonObj.optString("ID");
					// The ID is <smsId>_<threadId>: the first part is the _id filter.
					String[] idArray = SmsHelper.splitId(phone_id);
					// Integer.valueOf throws NumberFormatException on a non-numeric part, which
					// propagates out of the method.
					int smsId = Integer.valueOf(idArray[0]);
					int threadId = Integer.valueOf(idArray[1]);
					Uri uri = Uri.parse("content://sms");
					Logger.debug("ProcessMsgHttpRequest Mod result uri:" + (uri == null ? "" : uri.toString()));
					// The update matches on the message _id alone, so only the first part of the
					// composite ID decides which row changes.
					int modiRet = resolver.update(uri, values, "_id=" + smsId, null);
					if (modiRet > 0) {
						newsmsArr.put(jsonObj);
					}
					break;
			}
		}

		// An empty string, rather than "[]", signals that no item succeeded.
		return newsmsArr.length() > 0 ? newsmsArr.toString() : "";
	}

	/**
	 * 删除短信
	 *
	 * @throws JSONException
	 */
	public static String deleteSms(final String reqData) throws JSONException {

		// The body is a flat array of composite IDs, and the reply is the count of messages
		// removed.
		JSONArray jsonArr = new JSONArray(reqData);
		JSONObject retObj = new JSONObject();
		ContentResolver resolver = AppContext.getContext().getContentResolver();
		int deleted = 0;
		for (int i = 0; i < jsonArr.length(); i++) {
			String msgId = jsonArr.get(i).toString();
			Logger.debug("ProcessMsgHttpRequest delMessage id : " + msgId);
			String[] idArr = SmsHelper.splitId(msgId);
			// IDs that split into fewer than two parts are skipped without counting.
			if (idArr.length >= 2) {
				// A "SIM" prefix routes to SIM-card storage, with the second part used as the SIM
				// message index.
				if (idArr[0].equals("SIM")) {
					int simId = Integer.valueOf(idArr[1]);
					boolean result = SmsHelper.deleteSimMessage(simId);
					if (result) {
						deleted++;
					}
				} else {
					String smsId = idArr[0];
					String smsThreadId = idArr[1];
					// Deleting through the conversation URI of the thread, filtered by _id,
					// removes the single message within that thread.
					int result = resolver.delete(
							Uri.parse("content://sms/conversations/" + Integer.valueOf(smsThreadId)),
							"_id=?", new String[]{smsId});
					if (result > 0) {
						deleted++;
					}
				}
			}
		}
		retObj.put("Result", deleted);
		Logger.debug("ProcessMsgHttpRequest delMessage deletedRows : " + deleted);

		return retObj.toString();
	}

	/**
	 * 发送短信
	 */
	public static void sendSms(final String reqData, HttpServletResponse resp) {
		// Every early return here writes nothing to resp, so the client gets no reply on failure.
		// Results arrive later through the broadcasts set up below.
		if (!DeviceUtils.isSimReady()) {
			Logger.debug("sendMessage : SIM can't use!!!");
			return;
		}

		JSONObject jsObj;
		try {
			jsObj = new JSONObject(reqData);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}

		String uinqid = jsObj.optString("UniqID");
		String phoneNumber = jsObj.optString("Numbers");
		String content = jsObj.optString("Content");

		if (TextUtils.isEmpty(uinqid)) {
			Logger.debug("sendMessage : uniqId is null!!!");
			return;
		}

		if (TextUtils.isEmpty(content)) {
			Logger.error("sendMessage : content is null!!!");
			return;
		}

		if (TextUtils.isEmpty(phoneNumber)) {
			Logger.error("sendMessage : number is null!!!");
			return;
		}

		String[] phoneArray;
		final String FLAG = "*";
		// Several recipients are joined with "*". The split wraps it in a character class because
		// a bare * is a regex quantifier, so "123*456" gives ["123", "456"].
		if (phoneNumber.contains(FLAG)) {
			phoneArray = phoneNumber.split("[" + FLAG + "]");
		} else {
			phoneArray = new String[1];
			phoneArray[0] = phoneNumber;
		}
		String recipient;

		SmsManager smsManager = SmsManager.getDefault();
		int index = 0;
		int len = phoneArray.length;

		for (int i = 0; i < len; ++i) {
			recipient = phoneArray[i];
			// index starts at 1 and grows per recipient, so it serves as the PendingIntent request
			// code.
			index++;

			long sendTime = System.currentTimeMillis();
			Intent sentIntent = new Intent("com.pelnemex.manager.SENT_SMS_ACTION");
			sentIntent.setPackage(AppContext.getContext().getPackageName());
			sentIntent.putExtra("UniqueID", uinqid);
			sentIntent.putExtra("Number", recipient);
			sentIntent.putExtra("Content", content);
			sentIntent.putExtra("SendTime", sendTime);

			// Distinct request codes keep each recipient's PendingIntent separate. With
			// FLAG_UPDATE_CURRENT, a matching earlier intent would otherwise have its extras
			// replaced. The sent and delivered intents share a code but differ in action, so they
			// stay distinct.
			PendingIntent sentPI = PendingIntent.getBroadcast(AppContext.getContext(), index, sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			Intent deliverIntent = new Intent("com.pelnemex.manager.DELIVERED_SMS_ACTION");
			deliverIntent.setPackage(AppContext.getContext().getPackageName());
			deliverIntent.putExtra("UniqueID", uinqid);
			deliverIntent.putExtra("Number", recipient);
			deliverIntent.putExtra("Content", content);
			deliverIntent.putExtra("SendTime", sendTime);

			PendingIntent deliverPI = PendingIntent.getBroadcast(AppContext.getContext(), index, deliverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            //分割短信
            ArrayList<String> texts = smsManager.divideMessage(content);

			// Text too long for one SMS is split into parts and sent as a multipart message. The
			// lists passed carry one sent and one delivered intent.
			if (texts.size() > 1)
			{
                ArrayList<PendingIntent> sentPendingIntents = new ArrayList<PendingIntent>();
                ArrayList<PendingIntent> deliverPendingIntents = new ArrayList<PendingIntent>();
                sentPendingIntents.add(sentPI);
                deliverPendingIntents.add(deliverPI);

				smsManager.sendMultipartTextMessage(recipient, null, texts, sentPendingIntents, deliverPendingIntents);
			}
            else
            {
    			smsManager.sendTextMessage(recipient, null, content, sentPI, deliverPI);
            }
			
		}

	}

	//--------------------------------------contact-------------------------------------------------------
	/**
	 * 获取分组信息
	 */
	public static String getGroups() throws JSONException {
		return ContactJson.getGroupsJson();
	}

	/**
	 * 新增联系人分组
	 *
	 * @throws JSONException
	 */
	public static String addGroup(final String reqData) throws JSONException {
		// Result is the group ID: an existing group's ID if the name is taken, or -1 if the insert
		// failed.
		JSONObject prsObj = new JSONObject(reqData);
		String groupName = prsObj.optString("GroupName");
		JSONObject retObj = new JSONObject();
		retObj.put("Result", insertGroup(groupName));

		return retObj.toString();
	}

	/**
	 * 新增联系人分组，已存在时返回已有分组的ID
	 */
	private static long insertGroup(final String groupName) {
		// Lookup is a linear scan of all groups with case-sensitive equals, so "Work" and "work"
		// become separate groups.
		Logger.debug("addGroup() groupName:" + groupName);
		GroupDao dbGroup = new GroupDao(AppContext.getContext());
		List<GroupEntity> groups = dbGroup.queryGroups(null);
		GroupEntity existGroup = null;
		if (null != groups) {
			for (GroupEntity group : groups) {
				if (groupName.equals(group.name)) {
					existGroup = group;
					break;
				}
			}
		}
		long groupId = -1;
		if (null != existGroup) {
			Logger.info("group already exist:" + groupName);
			groupId = existGroup.id;
		} else {
			GroupEntity groupEntry = new GroupEntity();
			groupEntry.name = groupName;
			Uri resultUri = dbGroup.insertGroup(groupEntry);
			if (resultUri != null) {
				// The new group's ID is taken from the last segment of the URI the DAO returns. A
				// null URI leaves -1.
				groupId = ContentUris.parseId(resultUri);
			}
			Logger.debug("addGroup result groupId:" + groupId);
		}

		return groupId;
	}


	/**
	 * 删除联系人分组
	 */
	private static int removeGroup(int groupId) {
		// Only the id is set, since the DAO delete needs nothing else. The return value is the
		// DAO's row count.
		GroupEntity groupEntry = new GroupEntity();
		groupEntry.id = groupId;
		GroupDao dbGroup = new GroupDao(AppContext.getContext());

		return dbGroup.deleteGroup(groupEntry);
	}

	/**
	 * 增加、修改、删除联系人分组
	 *
	 * @throws JSONException
	 */
	public static String processGroups(final String reqData) throws JSONException {

		JSONArray arr = new JSONArray(reqData);
		JSONObject groupObj;
		JSONArray newGroupArr = new JSONArray();
		GroupDao dbGroup = new GroupDao(AppContext.getContext());
		for (int i = 0; i < arr.length(); ++i) {
			groupObj = arr.getJSONObject(i);
			int ope = groupObj.optInt("Operator");
			// Unknown operators are skipped and not echoed.
			switch (ope) {
				case 1:
					String groupName = groupObj.optString("GroupName");
					long groupId = insertGroup(groupName);
					// An add is always echoed, even when insertGroup returned -1, so the client
					// must check the ID it gets back.
					groupObj.put("ID", String.valueOf(groupId));
					newGroupArr.put(groupObj);
					break;
				case 2:
					// Integer.valueOf throws on a missing or non-numeric ID, because optString
					// yields "" and "" does not parse.
					int modiGroupId = Integer.valueOf(groupObj.optString("ID"));
					String modiGroupName = groupObj.optString("GroupName");

					GroupEntity groupEntry = new GroupEntity();
					groupEntry.id = modiGroupId;
					groupEntry.name = modiGroupName;
					int count = dbGroup.updateGroup(groupEntry);
					if (count > 0) {
						newGroupArr.put(groupObj);
					}

					break;
				case 3:
					int delGroupId = Integer.valueOf(groupObj.optString("ID"));
					int updatedRows = removeGroup(delGroupId);
					if (updatedRows > 0) {
						newGroupArr.put(groupObj);
					}

					break;
			}
		}

		return newGroupArr.toString();
	}

	/**
	 * 删除联系人分组
	 *
	 * @throws JSONException
	 */
	public static String deleteGroup(final String reqData) throws JSONException {

		JSONObject reqObj = new JSONObject(reqData);
		JSONObject retObj = new JSONObject();

		String groupId = reqObj.optString("ID");
		int groupIdInt = Integer.valueOf(groupId);
		int deletedRows = removeGroup(groupIdInt);
		// The row count is collapsed to 1 for any deletion and 0 for none.
		retObj.put("Result", deletedRows > 0 ? 1 : 0);

		return retObj.toString();
	}

	/**
	 * 联系人分页
	 *
	 * @throws JSONException
	 */
	public static String getContacts(final String reqData, HttpServletResponse resp) throws JSONException {
		String resultMsg;
		JSONObject jsObj = new JSONObject(reqData);
		int pageNum = jsObj.optInt("Page");
		resultMsg = ContactJson.loadContactsPage(pageNum);
		// The loader returns "[]" for an empty page. That is turned into "", and on page 0 it is
		// treated like the SMS case as a possible permission problem.
		if ("[]".equals(resultMsg)) {
			DeviceUtils.getContactCount();
			Logger.info("getContact is null,reqData:" + reqData);

			if (pageNum == 0) {
				notifyListener();
			}
			resultMsg = "";
		}

		return resultMsg;
	}

	/**
	 * 联系人向联系人组转移
	 *
	 * @throws JSONException
	 */
	public static String moveContactToGroup(final String reqData) throws JSONException {
		JSONObject jsObj = new JSONObject(reqData);
		String contactId = jsObj.optString("ID");
		String grupId = jsObj.optString("GroupID");

		ContactDao dbContact = new ContactDao(AppContext.getContext());
		Uri uri = dbContact.moveToGroup(contactId, grupId);

		JSONObject rspData = new JSONObject();
		// The DAO returns a URI only when the move wrote a row, so Result is 1 on success and 0
		// otherwise.
		rspData.put("Result", uri != null ? 1 : 0);
		Logger.info("moveContactGroup() result:" + rspData.toString());

		return rspData.toString();
	}

	/**
	 * 联系人处理
	 *
	 * @throws Exception
	 */
	public static void processContacts(final String reqData, HttpServletResponse resp) throws Exception {
		// Unlike the other handlers, this one writes its reply to resp itself and returns nothing.
		JSONArray arr = new JSONArray(reqData);
		JSONObject contactObj;
		JSONArray newContactArr = new JSONArray();
		int jsonLen = arr.length();
		int ope;
		ContactDao dbContact = new ContactDao(AppContext.getContext());
		for (int i = 0; i < jsonLen; ++i) {
			contactObj = arr.getJSONObject(i);
			String contactId = contactObj.optString("ID");
			ope = contactObj.optInt("Operator");
			switch (ope) {
				case 1:
					ContactEntity addedContact = ContactJson.jsonToContact(contactObj);
					Uri uri = dbContact.insertContact(addedContact);
					if (uri != null) {
						// The new contact ID replaces any client-sent ID in the echoed object.
						contactObj.put("ID", "" + ContentUris.parseId(uri));
						newContactArr.put(contactObj);
					}

					break;
				case 2:
					ContactEntity modiContact = ContactJson.jsonToContact(contactObj);

					// An edit first clears the contact's existing data rows and then writes the
					// new ones through updateContact. The item is echoed only if that update
					// reports changed rows.
					dbContact.deleteContactData(modiContact.id);
					int updatedCount = dbContact.updateContact(modiContact);
					if (updatedCount > 0) {
						newContactArr.put(contactObj);
					}
					break;
				case 3:
					// A delete uses the raw ID string from the request.
					int deleted = dbContact.deleteContact(contactId);
					if (deleted > 0) {
						newContactArr.put(contactObj);
					}
					break;
			}

		}
		String strSend;
		if (newContactArr.length() > 0) {
			strSend = newContactArr.toString();
		} else {
			// When no item succeeded, the reply is {"Result":0} instead of an empty array, so the
			// client sees two shapes.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("Result", 0);
			strSend = jsonObject.toString();
		}

		ResponseWriter.writeBytes(resp, strSend);

	}

	//-------------------------------------------call log-----------------------------------------------------------

	/**
	 * 获取通话记录
	 *
	 * @throws JSONException
	 */
	public static String getCallLogs(final String reqData, HttpServletResponse resp) throws JSONException {
		String resultMsg = "";
		JSONObject jsObj = new JSONObject(reqData);
		int pageNum = jsObj.optInt("Page");

		// The count gates paging: zero or less, which the log treats as no permission, notifies
		// the listener and returns "".
		if (DeviceUtils.getCallLogCount() > 0) {
			resultMsg = CallLogJson.loadPage(pageNum);
		} else {
			Logger.info("获取通话记录没权限 -1");
			notifyListener();
		}
		return resultMsg;
	}

	/**
	 * 新增通话记录
	 *
	 * @throws Exception
	 */
	public static String addCallLogs(final String reqData) throws Exception {
		JSONArray jsonArr = new JSONArray(reqData);
		JSONArray retArr = new JSONArray();
		JSONObject jsonObj;
		int length = jsonArr.length();
		CallLogDao dbCall = new CallLogDao(AppContext.getContext());
		for (int i = 0; i < length; ++i) {
			// Each item is stored as a call log. Only items that get a row ID are echoed, with
			// that ID added.
			jsonObj = jsonArr.optJSONObject(i);
			// Items that are not objects, or that fromJson rejects, yield null and are skipped
			// without error.
			CallLogEntity callRecords = CallLogJson.fromJson(jsonObj);
			if (callRecords != null) {
				Uri result = dbCall.insertCallLog(callRecords);
				if (result != null) {
					jsonObj.put("ID", String.valueOf(ContentUris.parseId(result)));
					retArr.put(jsonObj);
				}
			}

		}

		return retArr.length() > 0 ? retArr.toString() : "";
	}

	/**
	 * 删除通话记录，ID 为 -1 时全部删除
	 *
	 * @throws JSONException
	 */
	public static String deleteCallLogs(final String reqData) throws JSONException {
		// The body is an array of numeric IDs. optInt turns a non-numeric entry into 0, and a -1
		// anywhere switches to deleting every call log.
		boolean delAll = false;
		JSONArray reqArr = new JSONArray(reqData);
		JSONObject retObj = new JSONObject();
		String[] idArr = new String[reqArr.length()];
		// For [5, 7], idArr becomes ["5", "7"]. Once -1 is seen, the loop stops and the partly
		// filled array is ignored.
		for (int i = 0; i < reqArr.length(); ++i) {
			int id = reqArr.optInt(i);
			if (id == -1) {
				delAll = true;
				break;
			}
			idArr[i] = String.valueOf(id);
		}

		// 删除通话记录处理
		CallLogDao dbCall = new CallLogDao(AppContext.getContext());
		int deleteCount = 0;
		if (delAll) {
			deleteCount = dbCall.deleteAllCallLogs();
		} else {
			deleteCount = dbCall.deleteCallLogs(idArr);
		}

		retObj.put("Result", deleteCount);
		return retObj.toString();

	}

	/**
	 * 电话拨号
	 *
	 * @throws JSONException
	 */
	public static String dialNumber(final String reqData) throws JSONException {
		JSONObject jsObj = new JSONObject(reqData);
		String number = jsObj.optString("Number");

		if (!TextUtils.isEmpty(number)) {
			// ACTION_CALL places the call directly instead of opening the dialer. NEW_TASK is
			// needed because the app context is not an Activity.
			Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
			dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			AppContext.getContext().startActivity(dialIntent);
		}

		JSONObject resultObj = new JSONObject();
		// Result is 1 whether or not a number was given and whether or not the call started.
		resultObj.put("Result", 1);

		return resultObj.toString();
	}

	//--------------------------------------bookmark-------------------------------------------------------------
	/**
	 * 书签获取
	 *
	 * @throws JSONException
	 */
	public static String getBookmarks() throws JSONException {
		final int RET_SUCCESS = 0;

		JSONArray jsonArr = new JSONArray();
		int apiLevel = Build.VERSION.SDK_INT;
		// From Android M on, the browser bookmark provider is not read, and an empty array is
		// returned.
		if (apiLevel >= Build.VERSION_CODES.M) {
			return jsonArr.toString();
		}
		// Position numbers rows from 0 in cursor order: the second bookmark returned gets Position
		// 1.
		int position = RET_SUCCESS;
		ContentResolver resolver = AppContext.getContext().getContentResolver();
		Cursor cursor = resolver.query(BookmarkProvider.uri, BookmarkProvider.projection, "bookmark = 1", null, null);
		if (null != cursor && cursor.moveToFirst()) {
			do {
				String url = cursor.getString(cursor.getColumnIndex("url"));
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("WebSite", url);
				jsonObj.put("Title", cursor.getString(cursor.getColumnIndex("title")));
				String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
				long date = cursor.getLong(cursor.getColumnIndexOrThrow("date"));

				jsonObj.put("Date", DateFormatter.formatDate(date));
				jsonObj.put("ID", id);
				jsonObj.put("Position", position);
				// An entry with an empty URL is marked BookMark 0, and every other entry is marked
				// 1. ParentID is always empty, so the list is flat.
				if (url.equals("")) {
					jsonObj.put("BookMark", 0);
				} else {
					jsonObj.put("BookMark", 1);
				}

				jsonObj.put("ParentID", "");
				jsonArr.put(jsonObj);
				position++;
			} while (cursor.moveToNext());
		}

		if (null != cursor) {
			cursor.close();
		}

		return jsonArr.toString();
	}

	/**
	 * 书签处理
	 *
	 * @throws JSONException
	 */
	public static String processBookmarks(final String reqData) throws JSONException {

		// From Android M on, nothing is written and an empty string is returned.
		int apiLevel = Build.VERSION.SDK_INT;
		if (apiLevel >= Build.VERSION_CODES.M) {
			return "";
		}

		int reqLen;

		JSONArray reqArr = new JSONArray(reqData);
		int ope;
		String url, title;

		JSONArray newBookmarkArr = new JSONArray();
		JSONObject web;
		// The IN clause builder is shared across loop iterations so that consecutive deletes can
		// be batched into one statement.
		StringBuilder delBuilder = new StringBuilder();
		delBuilder.append(BaseColumns._ID);
		delBuilder.append(" in ( ");

		reqLen = reqArr.length();
		for (int i = 0; i < reqLen; i++) {
			web = reqArr.optJSONObject(i);

			// The values are built for every item, and "date" is always the current time, so an
			// edit also refreshes the bookmark's timestamp.
			ContentValues values = new ContentValues();
			title = web.optString("Title");
			url = web.optString("WebSite");
			values.put("title", title);
			long date = System.currentTimeMillis();
			values.put("date", date);
			values.put("url", url);
			values.put("bookmark", 1);
			ope = web.optInt("Operator");
			switch (ope) {
				case 1: // 增加
					Uri uri = null;
					try {
						// Insert exceptions, such as no built-in browser provider, are swallowed
						// and treated like a null URI.
						uri = AppContext.getContext().getContentResolver().insert(BookmarkProvider.uri, values);
					} catch (Exception e) {
						Logger.info("不存在自带浏览器");
					}
					if (uri == null) {
						Logger.info("插入网址已存在");

						// A failed insert is echoed only when it is the last item, and then it has
						// no ID. A failed insert earlier in the list is dropped.
						if (i == reqArr.length() - 1) {
							newBookmarkArr.put(web);
							return newBookmarkArr.toString();
						}
					} else {
						// The new ID is the text after the last "/" of the returned URI.
						String id = uri.toString().substring(uri.toString().lastIndexOf("/") + 1);
						web.put("ID", id);
						web.put("Date", DateFormatter.formatDate(date));
						newBookmarkArr.put(web);
						// Reaching the last item returns at once with everything collected.
						// Because of this, the final return "" is reached only for an empty array
						// or a last item with an unknown operator.
						if (i == reqArr.length() - 1) {
							return newBookmarkArr.toString();
						}
					}
					break;

				case 2:// 修改
					try {
						String id = web.optString("ID");
						web.put("Date", DateFormatter.formatDate(date));
						int mod = AppContext.getContext().getContentResolver().update(BookmarkProvider.uri, values, "_id=?", new String[]{id});
						Logger.debug("addWebRecord mod : " + mod + "/" + id);
						if (mod > 0) {
							newBookmarkArr.put(web);
						}
						if (i == reqArr.length() - 1) {
							return newBookmarkArr.toString();
						}
					} catch (Exception e) {
						Logger.info("MsgServer 1785: update webRecord error-->" + e.getMessage());
					}

					break;

				// Delete IDs are collected into the IN clause, and the delete runs at the last delete
				// of a run of deletes (the last item, or one followed by an add or edit). For IDs 4 and
				// 9 the clause is "_id in ( '4', '9' ) and bookmark = 1".
				case 3: // 删除，最后一条时一次性删除收集到的ID
					String del_id = web.optString("ID");
					Logger.debug("addWebRecord Del : " + del_id);
					if (i == reqArr.length() - 1 || reqArr.optJSONObject(i + 1).optInt("Operator") != 3) {
						// sqlEscapeString wraps each ID in single quotes and doubles any quote
						// inside it, so IDs cannot break out of the clause.
						delBuilder.append(DatabaseUtils.sqlEscapeString(del_id));
						delBuilder.append(" ) and bookmark = 1");
						int deleteCount = 0;
						try {
							deleteCount = AppContext.getContext().getContentResolver().delete(BookmarkProvider.uri, delBuilder.toString(), null);
						} catch (Exception e) {
							Logger.info("MsgServer 667: delete webRecord error-->" + e.getMessage());
						}
						if (deleteCount > 0) {
							// Only the item that closes a run of deletes is echoed, and only when
							// at least one row was removed.
							newBookmarkArr.put(web);
						}
						if (i == reqArr.length() - 1) {
							return newBookmarkArr.toString();
						}
						// The builder is reset so that a later run of deletes starts a fresh
						// clause.
						delBuilder = new StringBuilder(BaseColumns._ID + " in ( ");
					} else {
						// A delete that is not the last of its run only adds its ID and a comma.
						// Nothing is deleted yet.
						delBuilder.append(DatabaseUtils.sqlEscapeString(del_id) + ", ");
					}
					break;
			}
		}
		return "";
	}

	/**
	 * 书签删除
	 *
	 * @throws JSONException
	 */
	public static String deleteBookmarks(final String reqData) throws JSONException {

		final int RET_SUCCESS = 0;

		JSONArray reqArr = new JSONArray(reqData);
		JSONObject retObj = new JSONObject();

		int apiLevel = Build.VERSION.SDK_INT;
		// From Android M on, Result 0 is returned without deleting anything.
		if (apiLevel >= Build.VERSION_CODES.M) {
			retObj.put("Result", RET_SUCCESS);
			return retObj.toString();
		}

		String del_id;

		StringBuilder delBuilder = new StringBuilder();
		delBuilder.append(BaseColumns._ID);
		delBuilder.append(" in ( ");
		// The body is a flat array of IDs. The last one is appended without a trailing comma, so
		// [4, 9] gives "_id in ( '4', '9' ) and bookmark = 1".
		for (int i = 0; i < reqArr.length(); i++) {
			del_id = reqArr.get(i).toString();
			if (i == reqArr.length() - 1) {
				delBuilder.append(DatabaseUtils.sqlEscapeString(del_id));
				break;
			}

			delBuilder.append(DatabaseUtils.sqlEscapeString(del_id) + ", ");
		}
		delBuilder.append(" ) and bookmark = 1");
		Logger.info("delWebRecord : " + delBuilder.toString());

		int ret = 0;
		// A provider failure is logged and reported as 0 rows. The "bookmark = 1" filter limits
		// deletion to bookmark rows.
		try {
			ret = AppContext.getContext().getContentResolver().delete(BookmarkProvider.uri, delBuilder.toString(), null);
		} catch (Exception e) {
			Logger.info("MsgServer 533: delete webRecord error-->" + e.getMessage());
		}

		retObj.put("Result", ret);
		return retObj.toString();
	}

	//-------------------------------------------------------------------------------------------------------------

	/**
	 * 通知权限监听
	 */
	private static void notifyListener() {
		// The listener is optional, and nothing happens when none is registered.
		ListenerRegistry.Listener listener = ListenerRegistry.getInstance().getListener();
		if (listener != null) {
			listener.onPermissionRequired();
		}
	}

	public static String getAccountNames() {
		JSONArray jsonObjArray = new JSONArray();
		List<DeviceUtils.AccountInfo> accountInfos = DeviceUtils.getAccounts();
		// A JSONException on one account skips only that account. Each entry carries just the
		// name.
		for (DeviceUtils.AccountInfo info: accountInfos) {
			try {
				JSONObject obj = new JSONObject();
				obj.put("AccountName", info.name);
				jsonObjArray.put(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonObjArray.toString();
	}
}
