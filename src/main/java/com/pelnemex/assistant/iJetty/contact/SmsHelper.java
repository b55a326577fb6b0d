/*
 * Turns SmsItem records into a JSON array string for paged requests. getMessagesJson reads one
 * page through SmsReader and keeps only the accepted types. On the first page only (index 0) it
 * also appends messages read from the SIM card, by calling SmsManager's getAllMessagesFromIcc
 * through reflection. Each JSON object's ID joins source and id with an underscore, and splitId
 * cuts such an ID apart again. deleteSimMessage calls deleteMessageFromIcc the same reflective
 * way.
 */
package com.pelnemex.assistant.iJetty.contact;

import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;

import com.pelnemex.assistant.AppContext;
import com.pelnemex.common.date.DateFormatter;
import com.phone.sms.dao.reader.SmsReader;
import com.phone.sms.model.SmsItem;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsHelper {

	// Keeps only messages whose type is 1, 2, 3 or 5
	private static List<SmsItem> filterByType(List<SmsItem> messages) {
		// Stays null when the input is null or empty, so callers must handle null as well as an
		// empty list.
		List<SmsItem> result = null;
		if (messages != null && messages.size() != 0) {
			result = new ArrayList<>();
			for (SmsItem message : messages) {
				if (message.type != 1 && message.type != 2
						&& message.type != 3 && message.type != 5) {
					continue;
				}
				result.add(message);
			}
		}
		return result;
	}

	public static JSONArray toJsonArray(List<SmsItem> smsList) throws JSONException {
		JSONArray jsonArray = new JSONArray();
		if (smsList != null) {
			for (SmsItem sms : smsList) {
				JSONObject item = toJson(sms);
				if (item != null) {
					jsonArray.put(item);
				}
			}
		}
		return jsonArray;
	}

	public static JSONObject toJson(SmsItem sms) throws JSONException {
		if (sms == null) {
			return null;
		}

		// Worked example: source "SIM" and id 7 give "SIM_7", while source "PHONE" and id 7 give
		// "7_PHONE".
		String uniqueId = buildId(sms.source, sms.id + "");
		JSONObject object = new JSONObject();
		object.put("ID", uniqueId);
		object.put("ShowName", sms.showName);
		object.put("Phone", sms.address);
		object.put("Content", sms.body);
		object.put("Date", DateFormatter.format(sms.date));
		object.put("MsgType", sms.type);
		object.put("Read", sms.read);
		return object;
	}
	// Convert ID field
	public static String buildId(String source, String id) {
		return "SIM".equals(source) ? "SIM_" + id : id + "_" + source;
	}

	/**
	 * Returns null for a null or empty ID. "SIM_7" splits to ["SIM","7"] and "7_PHONE" to
	 * ["7","PHONE"]; a source that itself holds "_" yields more than two parts.
	 */
	public static String[] splitId(String id) {
		return TextUtils.isEmpty(id) ? null : id.split("_");
	}

	public static String getMessagesJson(int index, int size) throws JSONException {
		SmsReader reader = new SmsReader(AppContext.getContext());
		List<SmsItem> messages = reader.getMessages(index, size);

		messages = filterByType(messages);
		// SIM messages are appended once, after the first page's phone messages, and they never
		// pass through filterByType.
		if (index == 0) {
			List<android.telephony.SmsMessage> simMessages = readSimMessages();
			if (simMessages != null && simMessages.size() > 0) {
				List<SmsItem> simMessages2 = reader.toSmsMessages(simMessages);
				if (messages != null) {
					messages.addAll(simMessages2);
				} else {
					messages = simMessages2;
				}
			}
		}
		JSONArray array = toJsonArray(messages);
		// An empty result is sent as "" rather than "[]".
		return array.length() > 0 ? array.toString() : "";
	}

	private static List<android.telephony.SmsMessage> readSimMessages() {
		ArrayList list = null;
		android.telephony.SmsManager smsManager = SmsManager.getDefault();
		try {
			Class clazz = Class.forName("android.telephony.SmsManager");
			Method method = clazz.getMethod("getAllMessagesFromIcc");
			// Any reflection failure, such as the method not being public on this device, is
			// caught and leaves null, which getMessagesJson treats as no SIM messages.
			list = (ArrayList) method.invoke(smsManager);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static boolean deleteSimMessage(int smsGlobalId) {
		boolean result = true;
		android.telephony.SmsManager smsManager = SmsManager.getDefault();
		try {
			Class clazz = Class.forName("android.telephony.SmsManager");
			Method method = clazz.getMethod("deleteMessageFromIcc", new Class[] { int.class });
			// The returned Boolean is unboxed, and any exception here, including one from a null
			// return, makes the method return false.
			result = (Boolean)method.invoke(smsManager, new Object[] { smsGlobalId });
		} catch (Exception e) {
			Log.e("deleteSIMMsg", "Exception :" + e.getMessage());
			e.printStackTrace();
			result = false;
		}
		return result;
	}
}
