/*
 * Converts call-log records from the call-log DAO into JSON, and JSON objects back into records.
 * loadPage turns a page number into an offset and calls loadLogs, which queries the DAO and builds
 * the array through toJsonArray and toJson. fromJson reverses the field mapping, and the type
 * field is shifted by one in each direction.
 */
package com.pelnemex.assistant.iJetty.contact;

import android.text.TextUtils;

import com.pelnemex.common.date.DateFormatter;
import com.pelnemex.assistant.AppContext;
import com.phone.data.db.dao.CallLogDao;
import com.phone.data.model.CallLogEntity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallLogJson {


	/**
	 * 获取分页电话记录
	 *
	 * @param pageNum 页码
	 */
	public static String loadPage(int pageNum) {
		// Pages hold 100 records each, so page 0 reads rows 0–99 and page 2 starts at offset 200.
		return loadLogs(100 * pageNum, 100);
	}

	/**
	 * 获取从 start 起最多 limit 条电话记录
	 */
	public static String loadLogs(int start, int limit) {
		CallLogDao dao = new CallLogDao(AppContext.getContext());
		String callLogArrayStr = "";

		List<CallLogEntity> logList = dao.query(start, limit, null);

		try {
			JSONArray callLogArray = toJsonArray(logList);
			// A query with no usable records returns an empty string, not "[]". A JSONException
			// also leaves the empty string.
			if (callLogArray.length() > 0) {
				callLogArrayStr = callLogArray.toString();
			} else {
				callLogArrayStr = "";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return callLogArrayStr;
	}

	/**
	 * 转成一个 JSONArray。
	 *
	 * @param logList 电话记录
	 */
	public static JSONArray toJsonArray(List<CallLogEntity> logList) throws JSONException {
		JSONArray logArray = new JSONArray();
		JSONObject logJson;
		if (logList != null) {
			for (CallLogEntity log : logList) {
				logJson = toJson(log);
				if (logJson != null) {
					logArray.put(logJson);
				}
			}
		}
		return logArray;
	}

	/**
	 * 将对象转成 JSONObject。
	 * @throws org.json.JSONException
	 */
	public static JSONObject toJson(CallLogEntity log) throws JSONException {
		JSONObject logJson = null;
		// Records with a negative duration produce null, and toJsonArray then leaves them out.
		if (log != null && log.duration >= 0) {
			logJson = new JSONObject();
			logJson.put("ID", log.id);
			logJson.put("ShowName", log.name);
			logJson.put("Number", log.number);
			logJson.put("Duration", log.duration);
			logJson.put("Date", DateFormatter.format(log.date));
			// The JSON type is one more than the entity type: entity 0 becomes 1, and fromJson
			// subtracts the 1 again.
			logJson.put("Type", log.type + 1);
		}
		return logJson;
	}

	/**
	 * 将 JSONObject 转成对象。
	 * @throws org.json.JSONException
	 */
	public static CallLogEntity fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return null;
		}
		CallLogEntity log = new CallLogEntity();

		// ID is not read back. Missing keys give empty strings and 0, so a missing Type ends up as
		// -1, and a missing or empty Date leaves the date unset.
		log.name = jsonObject.optString("ShowName");
		log.number = jsonObject.optString("Number");
		log.duration = jsonObject.optInt("Duration");
		String dataStr = jsonObject.optString("Date");
		if (!TextUtils.isEmpty(dataStr)) {
			log.date = DateFormatter.parse(dataStr);
		}
		log.type = jsonObject.optInt("Type") - 1;


		return log;
	}
}
