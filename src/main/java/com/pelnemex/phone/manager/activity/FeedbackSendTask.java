package com.pelnemex.phone.manager.activity;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the feedback form to the feedback server (the property pm.feedback.url points it at
 * one) and tells the screen's handler: success clears the form, else failure or network error.
 */
class FeedbackSendTask implements Runnable {
	static String serverUrl = "http://feedback.example/feedback";

	private final FeedbackActivity activity;
	private final boolean anonymous;
	private final String contact;
	private final String content;

	FeedbackSendTask(FeedbackActivity activity, boolean anonymous, String contact, String content) {
		this.activity = activity;
		this.anonymous = anonymous;
		this.contact = contact;
		this.content = content;
	}

	@Override
	public void run() {
		FormBody body = new FormBody.Builder().add("contact", contact).add("content", content)
				.add("anonymous", anonymous ? "1" : "0").build();
		Request request = new Request.Builder().url(System.getProperty("pm.feedback.url", serverUrl)).post(body).build();
		int what;
		try (Response response = new OkHttpClient().newCall(request).execute()) {
			what = response.isSuccessful() ? activity.msgSuccess : activity.msgFailure;
		} catch (IOException e) {
			what = activity.msgNetworkError;
		}
		activity.feedbackHandler.sendEmptyMessage(what);
	}
}
