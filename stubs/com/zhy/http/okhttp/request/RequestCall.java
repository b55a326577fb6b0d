/*
 * Stand-in for okhttputils' RequestCall (see OkHttpUtils): runs the request with okhttp3, either
 * now on the calling thread or in the background with the callback on the main thread.
 */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    public Response execute() throws IOException {
        return OkHttpUtils.getInstance().getOkHttpClient().newCall(request).execute();
    }

    /**
     * A null callback fails here once a result is delivered, unlike okhttputils, which substitutes
     * a default one; onBefore and onAfter are never called.
     */
    public void execute(final StringCallback callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        utils.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                utils.getDelivery().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, e, 0);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    // A cancelled call is not checked for here, unlike okhttputils.
                    if (!response.isSuccessful()) {
                        onFailure(call, new IOException("request failed, response's code is : " + response.code()));
                        return;
                    }
                    final String body = response.body().string();
                    utils.getDelivery().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(body, 0);
                        }
                    });
                } catch (IOException e) {
                    onFailure(call, e);
                } finally {
                    response.close();
                }
            }
        });
    }
}
