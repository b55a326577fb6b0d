/*
 * Tracks outgoing SMS through sent and delivered status broadcasts and reports each outcome
 * through MessageDispatcher. A successful send stores an SmsRecord in pendingSends keyed by
 * UniqueID and queues a delayed message on a main-looper SmsHandler. A failed send, or a delivery
 * report for a pending record, writes the text into the system SMS provider and then calls
 * reportSentResult. That method finds the stored row among recent messages, dispatches it as JSON
 * and removes the pending entry. The provider insert comes first so that the lookup can find the
 * row.
 */
package com.pelnemex.phone.manager.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelnemex.phonemanager.GlobalApplication;
import com.pelnemex.assistant.iJetty.contact.SmsHelper;
import com.pelnemex.assistant.iJetty.files.MessageDispatcher;
import com.pelnemex.assistant.util.HashUtils;
import com.pelnemex.common.log.Logger;
import com.phone.sms.dao.reader.SmsReader;
import com.phone.sms.model.SmsItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Keys are UniqueID strings and values SmsRecord; a present key means a send succeeded but no
	 * result has been reported yet. It is static so it outlives each receiver object.
	 */
	static Map pendingSends = new HashMap<String, SmsRecord>();
	private static String logTag = SmsBroadcastReceiver.class.getSimpleName();
	/**
	 * Delay before the timeout message is delivered: 20000 ms, that is 20 seconds.
	 */
	private static int timeoutMillis = 20000;
	/**
	 * Bound to the main looper, so the delayed message is handled on the main thread.
	 */
	private static final Handler handler = new SmsHandler(Looper.getMainLooper());

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String uniqId = intent.getStringExtra("UniqueID");
		String number = intent.getStringExtra("Number");
		String content = intent.getStringExtra("Content");
		// Defaults to 0 when absent, which lets the date test in reportSentResult accept any
		// stored message.
		long sendTime = intent.getLongExtra("SendTime", 0);

		Logger.debug(logTag, "action : " + action);
		Logger.debug(logTag, "uniqId : " + uniqId);
		Logger.debug(logTag, "number : " + number);
		Logger.debug(logTag, "content : " + content);

		// Broadcasts lacking any of the three extras are ignored, since they cannot be matched to
		// a stored message.
		if (uniqId == null || number == null || content == null) {
			return;
		}

		SmsRecord sms = new SmsRecord();
		sms.uniqueId = uniqId;
		sms.number = number;
		sms.content = content;
		sms.sendTime = sendTime;
		sms.contentHash = HashUtils.hash(content);

		if ("com.pelnemex.manager.SENT_SMS_ACTION".equals(action)) {
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				Logger.debug(logTag, "sendSMS 短信成功发送");
				// A successful send only records the pending entry and queues a timeout message
				// carrying the record; reporting waits for the delivery broadcast.
				pendingSends.put(sms.uniqueId, sms);
				scheduleTimeout(sms);
				break;
			default:
				Logger.debug(logTag, "sendSMS 短信发送失败");
				// The failed row is inserted before reportSentResult so the lookup can find it as
				// type 5; this report does not depend on a pending entry.
				insertFailedSms(context, number, content);
				reportSentResult(uniqId, sms);
				break;
			}
		} else if ("com.pelnemex.manager.DELIVERED_SMS_ACTION".equals(action)) {
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				Logger.debug(logTag, "sendSMS 对方接收成功");
				// Reporting happens only while the record is pending, so a second delivery report
				// for the same UniqueID sends nothing.
				insertSentSms(context, number, content);
				if (pendingSends.containsKey(sms.uniqueId))
					reportSentResult(uniqId, sms);
				break;
			default:
				Logger.debug(logTag, "sendSMS 对方接收失败");
				insertFailedSms(context, number, content);
				if (pendingSends.containsKey(sms.uniqueId))
					reportSentResult(uniqId, sms);
				break;
			}
		}
	}

	/**
	 * Type "5" and read "1" store the text as an already-read failed message; the new row's URI is
	 * returned.
	 */
	private Uri insertFailedSms(Context context, String address, String body) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", body);
		values.put("type", "5");
		values.put("read", "1");

		ContentResolver contentResolver = context.getContentResolver();
		return contentResolver.insert(Uri.parse("content://sms/failed"), values);
	}

	/**
	 * Same as insertFailedSms, but with type "2" the row goes to the sent box.
	 */
	private Uri insertSentSms(Context context, String address, String body) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", body);
		values.put("type", "2");
		values.put("read", "1");

		ContentResolver contentResolver = context.getContentResolver();
		return contentResolver.insert(Uri.parse("content://sms/sent"), values);
	}

	static void reportSentResult(String uniqId, SmsRecord sms) {
		SmsReader reader = new SmsReader(GlobalApplication.getInstance());
		// Only the five newest messages are searched, so a match is missed if more than five newer
		// messages exist.
		List list = reader.getRecentSms(5);
		SmsItem dbSms = null;
		// Find the stored sent or failed SMS matching this send's number, time and content
		if (list != null) {
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				SmsItem item = (SmsItem) iterator.next();
				// A match needs the same address, a date not earlier than sendTime, an equal
				// content hash and type 2 or 5; the first in list order wins. E.g. sendTime 1000
				// and a row dated 1500 qualify.
				if (item.address.equals(sms.number) && item.date >= sms.sendTime) {
					if (sms.contentHash.equals(HashUtils.hash(item.body))) {
						if (item.type == 2 || item.type == 5) {
							dbSms = item;
							break;
						}
					}
				}
			}
		}

		if (dbSms != null) {
			try {
				JSONObject json = SmsHelper.toJson(dbSms);
				// Type 2 (sent) becomes MsgType 110; type 5 (failed) becomes 111.
				if (dbSms.type == 2)
					json.put("MsgType", 110);
				else
					json.put("MsgType", 111);

				json.put("UniqID", uniqId);
				Logger.debug(logTag, "sendSentSmsResultToPC addMessage");
				MessageDispatcher.getInstance().dispatch(json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The entry is removed even when no stored row matched, so each UniqueID passes the
		// pending checks at most once.
		pendingSends.remove(uniqId);
	}

	private static void scheduleTimeout(SmsRecord sms) {
		Message message = Message.obtain();
		message.what = 1;
		message.obj = sms;
		handler.sendMessageDelayed(message, timeoutMillis);
	}
}
