/*
 * Queues crash reports per task id and uploads them as UTF-8 plain-text POSTs. upload only adds a
 * callback and report pair to the task's list; start takes the whole list out of the map and sends
 * its reports one after another on a new thread, calling each report's callback on that thread
 * with the report's file path.
 */
package com.example.xender.errorinfo;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends crash reports to the crash-report server: upload queues a report under a task id, start
 * posts the task's queued reports (as text) on a background thread and tells each one's callback
 * how it went. The property pm.crash.url points it at another server than serverUrl.
 */
public class UploadManager {
    public static String serverUrl = "http://crash.example/upload";

    private static UploadManager instance;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Each job is {UploadCallback, ErrorInfo}, kept in the order upload received them.
     */
    private final Map<Integer, List<Object[]>> queues = new HashMap<Integer, List<Object[]>>();

    public static synchronized UploadManager getInstance() {
        if (instance == null) {
            instance = new UploadManager();
        }
        return instance;
    }

    public synchronized void upload(Context context, UploadCallback callback, int taskId, ErrorInfo info) {
        List<Object[]> queue = queues.get(taskId);
        if (queue == null) {
            queue = new ArrayList<Object[]>();
            queues.put(taskId, queue);
        }
        queue.add(new Object[] { callback, info });
    }

    public synchronized void start(final int taskId) {
        // Removing the list means reports queued for this id afterwards wait for another start; a
        // start with nothing queued does nothing.
        final List<Object[]> queue = queues.remove(taskId);
        if (queue == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Object[] job : queue) {
                    send(taskId, (UploadCallback) job[0], (ErrorInfo) job[1]);
                }
            }
        }).start();
    }

    void send(int taskId, UploadCallback callback, ErrorInfo info) {
        // The system property, when set, overrides serverUrl for each request.
        Request request = new Request.Builder().url(System.getProperty("pm.crash.url", serverUrl))
                .post(RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), info.getContent())).build();
        // Any non-2xx status or IOException counts as a failure.
        boolean ok = false;
        try (Response response = client.newCall(request).execute()) {
            ok = response.isSuccessful();
        } catch (IOException e) {
            ok = false;
        }
        if (ok) {
            callback.onUploadSuccess(taskId, info.getPath());
        } else {
            callback.onUploadFailure(taskId, info.getPath());
        }
    }
}
