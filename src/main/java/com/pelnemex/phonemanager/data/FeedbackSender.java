/*
 * send builds the form on a new thread named feedback-send and posts it synchronously with one
 * shared OkHttpClient. It hands the outcome back through a Handler on the main looper, so the
 * caller does not block and the callback runs on the UI thread.
 */
package com.pelnemex.phonemanager.data;

import android.os.Handler;
import android.os.Looper;

import com.pelnemex.phonemanager.GlobalApplication;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends a feedback form to the support server and reports on the main thread whether the server
 * took it.
 */
public class FeedbackSender {
    static final String URL = "https://support.vendor.example/api/client";
    private static final OkHttpClient client = new OkHttpClient();

    public interface Callback {
        void onResult(boolean sent);
    }

    public static void send(final String email, final String subject, final String content, final Callback callback) {
        // Bound to the main looper, so it works whichever thread calls send.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean sent;
            FormBody form = new FormBody.Builder()
                    .add("action", "feedback")
                    .add("product_name", "Android Phone Manager")
                    .add("version", String.valueOf(GlobalApplication.getVersionName()))
                    .add("email", email)
                    .add("subject", subject)
                    .add("content", content)
                    .build();
            // A set pm.feedback.url system property replaces the default address;
            // try-with-resources closes the response.
            try (Response response = client.newCall(new Request.Builder().url(System.getProperty("pm.feedback.url", URL)).post(form).build()).execute()) {
                // Only 2xx codes count as sent; other codes and an IOException both report false.
                sent = response.isSuccessful();
            } catch (IOException e) {
                sent = false;
            }
            // The lambda needs an effectively final value, and sent is assigned in two branches.
            final boolean result = sent;
            main.post(() -> callback.onResult(result));
        }, "feedback-send").start();
    }
}
