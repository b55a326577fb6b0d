/*
 * Shows an authorization dialog for a client IP inside a host activity that can be launched from
 * anywhere through the application context. start() passes the IP as an extra, and onCreate builds
 * and shows the dialog. The dialog's result goes to the status listener registered in
 * CallbackHolder, then the dialog closes and the activity finishes 300 ms later. onStop dismisses
 * a dialog that is still showing.
 */
package com.pelnemex.airmore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelnemex.airmore.dialog.AuthDialog;
import com.pelnemex.airmore.hostbridge.CallbackHolder;
import com.pelnemex.phonemanager.GlobalApplication;

/**
 * 承载授权弹窗的 Activity
 */
public class AuthDialogHostActivity extends Activity {

    private static final String IP_KEY = "IP_KEY";

    // 授权弹窗
    private AuthDialog authDialog;

    /**
     * Bound to the main looper and used only for postDelayed, so the delayed finish runs on the UI
     * thread; handleMessage does nothing.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 从 Intent 获取 IP 地址
        String clientIp = getIntent().getStringExtra(IP_KEY);

        // 初始化弹窗
        authDialog = new AuthDialog(this);
        authDialog.setIp(clientIp);
        authDialog.setListener(new AuthDialog.AuthDialogListener() {
            @Override
            public void onResult(int authStatus, String ip) {
                // When no status listener is registered the result is dropped, but the dialog is
                // still dismissed and the activity still finishes.
                CallbackHolder.StatusListener listener = CallbackHolder.getInstance().getStatusListener();
                if (listener != null) {
                    listener.onStatusChanged(authStatus, ip);
                }

                // 关闭弹窗
                authDialog.dismiss();

                // 延迟关闭 Activity
                finishDelayed();
            }
        });
        authDialog.show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Stores the new intent so later getIntent calls return it instead of the launch intent.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    private void finishDelayed() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 300L);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 如果 Activity 被关闭时弹窗还在显示，关闭它
        if (authDialog != null && authDialog.isShowing()) {
            authDialog.dismiss();
        }
    }

    /**
     * 启动授权弹窗
     */
    public static void start(String clientIp) {
        Intent intent = new Intent(GlobalApplication.getAppContext(), AuthDialogHostActivity.class);
        intent.putExtra(IP_KEY, clientIp);
        // Required when starting an activity from the application context rather than from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GlobalApplication.getAppContext().startActivity(intent);
    }
}
