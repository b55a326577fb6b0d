/*
 * Keeps one shared instance that decides when a promotion may be shown and asks a server which app
 * a promotion points to. The last display time is read from preferences once, when the instance is
 * created. saveLastShowTime updates both the stored value and the cached field, so shouldShowAd
 * sees the change at once. checkAd fetches the push-message JSON, parsePackageName takes the first
 * entry's package id, and the callback learns whether that package is installed.
 */
package com.pelnemex.phonemanager.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pelnemex.common.AppUtil;
import com.pelnemex.common.util.SharedPrefs;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Locale;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告管理
 */
public class AdManager {

    /**
     * Both URLs fix the device language into the query string when the class is initialized, so a
     * later locale change does not reach them.
     */
    public static String pushMessageUrl = "https://support.vendor.example/Api/client?type=17&action=push-message&template=2&product_name=Android%20Phone%20Manager&lang=" + Locale.getDefault().getLanguage();

    public static String getPushMessageUrl = "https://support.vendor.example/Api/client?type=6&action=get-push-message&product_name=Android%20Phone%20Manager&lang=" + Locale.getDefault().getLanguage();

    private static class InstanceHolder {
        public static final AdManager INSTANCE = new AdManager();
    }

    public interface AdCallback {
        /**
         * 检测结果
         */
        void onCheckResult(boolean shouldNotShow);
    }

    private String logTag = "AdManager";

    /**
     * 最后一次显示时间
     */
    private long lastShowTime;
    private SharedPrefs prefs = SharedPrefs.getInstance();

    public static AdManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private AdManager() {
        loadLastShowTime();
    }

    private void loadLastShowTime() {
        // Defaults to 0 when nothing is stored, so on first run any current time gives a large
        // positive offset and shouldShowAd returns true.
        lastShowTime = prefs.get("tip_info", "LastShowAdTime", 0L);
    }

    public void saveLastShowTime(long time) {
        prefs.put("tip_info", "LastShowAdTime", time);
        this.lastShowTime = time;
    }

    /**
     * 判断是否要显示广告
     *
     * @param currentTime 当前时间
     */
    public boolean shouldShowAd(long currentTime) {
        // The window is 30L*24*60*60*1000 = 2,592,000,000 ms, which exceeds the int range, so the
        // L suffix keeps the product in long; a last show 31 days ago returns true, 29 days ago
        // returns false.
        long offset = currentTime - lastShowTime;
        // 30天展示一次， 时间回退展示一次
        return offset < 0 || offset > 30L * 24 * 60 * 60 * 1000;
    }

    /**
     * 检查本地是否有对应的广告包
     */
    public void checkAd(Context context, String pushServerUrl, AdCallback callback) {
        // With no callback nothing is requested; on a network error or an empty body only a debug
        // log is written and the callback is never called.
        if (callback != null) {
            OkHttpUtils.get().url(pushServerUrl).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Log.d(logTag, "asyncCheckAd onError: " + (e == null ? "" : e.getMessage()));
                }

                @Override
                public void onResponse(String response, int id) {
                    if (!TextUtils.isEmpty(response)) {
                        String packName = parsePackageName(response);
                        // parsePackageName yields null or an empty string when the JSON lacks the
                        // expected path, and that value goes to isAppInstalled as is.
                        boolean isInstalled = AppUtil.isAppInstalled(context, packName);
                        Log.d(logTag, "asyncCheckAd packName: " + packName + ", isInstalled: " + isInstalled);
                        callback.onCheckResult(isInstalled);
                    }
                }
            });
        }
    }

    /**
     * 解析包名
     */
    private String parsePackageName(String response) {
        // Any parse failure is caught and printed, leaving the method to return null.
        try {
            JSONObject resp = new JSONObject(response);
            JSONObject data = resp.optJSONObject("data");
            if (data != null) {
                JSONObject push_message = data.optJSONObject("push_message");
                if (push_message != null) {
                    // Looks for an array keyed by the device language code, falls back to the "en"
                    // array, and reads only its first element.
                    JSONArray adArr = push_message.optJSONArray(Locale.getDefault().getLanguage());
                    if (adArr == null) {
                        adArr = push_message.optJSONArray("en");
                    }
                    if (adArr != null && adArr.length() > 0) {
                        JSONObject ad = adArr.getJSONObject(0);
                        if (ad != null) {
                            return ad.optString("setup_guid");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
