/*
 * Checks a server for a newer app version and downloads its APK, each on its own background
 * thread, reporting every step to one UpdateListener through a handler on the main looper.
 * checkUpdate form-posts params, parses the JSON reply into a VersionInfo and compares its version
 * with the installed versionName using compareVersion. download streams info.url into dir/name
 * while posting progress. cancel stops whichever request started last, since both methods keep
 * their call in the same field.
 */
package com.corelib.update.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The update client. checkUpdate posts the app's parameters to the update server, which answers
 * {"version": "...", "url": "...", "descriptions": {"en": "...", ...}}; a version newer than the
 * installed one is reported with code 1. download fetches the version's APK into a file.
 */
public class Updater {
    private final Context context;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UpdateListener listener;
    /**
     * volatile because worker threads write it while cancel reads it from the caller's thread.
     */
    private volatile Call call;
    private volatile boolean cancelled;

    public Updater(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    public void checkUpdate(final String url, final Map<String, String> params) {
        post(() -> listener.onCheckStart());
        new Thread(() -> {
            try {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // A null value is sent as an empty string.
                    form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
                }
                call = client.newCall(new Request.Builder().url(url).post(form.build()).build());
                String body;
                try (Response response = call.execute()) {
                    // A non-2xx status becomes an IOException, so it reaches the listener like a
                    // network error, as onCheckResult(-1, exception); a reply that is not a JSON
                    // object throws below and ends the same way.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    body = response.body().string();
                }
                final VersionInfo info = parse(new JSONObject(body));
                // E.g. server "2.10" against installed "2.9" gives 1 and reports the update; equal
                // versions give 0 and onLatestVersion.
                if (compareVersion(info.version, installedVersion()) > 0) {
                    post(() -> listener.onCheckResult(1, info));
                } else {
                    post(() -> listener.onLatestVersion());
                }
            } catch (Exception e) {
                post(() -> listener.onCheckResult(-1, e));
            }
        }, "update-check").start();
    }

    public void download(final VersionInfo info, final String dir, final String name) {
        // Reset for each download so a cancel aimed at an earlier download does not stop this one.
        cancelled = false;
        post(() -> listener.onDownloadStart());
        new Thread(() -> {
            File target = new File(dir, name);
            try {
                new File(dir).mkdirs();
                call = client.newCall(new Request.Builder().url(info.url).build());
                try (Response response = call.execute()) {
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // contentLength is -1 when the server sends no length.
                    final int total = (int) body.contentLength();
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                        byte[] buffer = new byte[16384];
                        int done = 0;
                        int lastPercent = -1;
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            // Checked once per chunk; call.cancel also makes a blocked read throw.
                            if (cancelled) {
                                throw new IOException("cancelled");
                            }
                            out.write(buffer, 0, n);
                            done += n;
                            // Multiplying as long avoids int overflow; e.g. 16384 of 200000 bytes
                            // gives 8. Progress is posted only when the percent changes; with an
                            // unknown length it stays 0, so only the first chunk is reported, with
                            // the bytes so far as total.
                            int percent = total > 0 ? (int) (done * 100L / total) : 0;
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                final int soFar = done;
                                post(() -> listener.onProgress(soFar, total > 0 ? total : soFar));
                            }
                        }
                    }
                }
                post(() -> listener.onDownloadSuccess());
            } catch (Exception e) {
                // Any failure, a cancel included, removes the partial file; only failures not
                // caused by cancel are reported.
                target.delete();
                if (!cancelled) {
                    post(() -> listener.onDownloadFail());
                }
            }
        }, "update-download").start();
    }

    public void cancel() {
        cancelled = true;
        Call running = call;
        if (running != null) {
            running.cancel();
        }
    }

    /**
     * Compares dotted versions part by part as numbers ("1.10" > "1.9"); a missing or empty
     * version is the oldest. Returns a positive number when v1 is newer.
     */
    public static int compareVersion(String v1, String v2) {
        // E.g. "1.10" and "1.9" split into [1,10] and [1,9] and return 1 at the second part. A
        // part missing on one side counts as -1, so "1.0" is newer than "1", and a null version
        // loses to any non-null one.
        String[] a = v1 == null ? new String[0] : v1.trim().split("\\.");
        String[] b = v2 == null ? new String[0] : v2.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? number(a[i]) : -1;
            long y = i < b.length ? number(b[i]) : -1;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    private static long number(String part) {
        // Keeps only the leading digits: "3beta" gives 3, "rc1" gives 0. Digits beyond long range
        // make parseLong throw, which checkUpdate reports as code -1.
        String digits = part.replaceAll("[^0-9].*$", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private static VersionInfo parse(JSONObject json) {
        VersionInfo info = new VersionInfo();
        info.version = json.optString("version");
        info.url = json.optString("url");
        info.descriptions = new HashMap<>();
        JSONObject texts = json.optJSONObject("descriptions");
        if (texts != null) {
            for (Iterator<String> keys = texts.keys(); keys.hasNext(); ) {
                String key = keys.next();
                info.descriptions.put(key, texts.optString(key));
            }
        }
        return info;
    }

    private String installedVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // With null here, every server reply counts as newer, since optString never yields
            // null.
            return null;
        }
    }

    private void post(Runnable runnable) {
        // Without a listener nothing is queued, so steps started before setListener report
        // nothing.
        if (listener != null) {
            mainHandler.post(runnable);
        }
    }
}
