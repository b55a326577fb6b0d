/*
 * Screen for connecting a browser to the phone: it starts the web service, shows the phone's IP
 * with the service port and a connect code while Wi-Fi is up, and offers a QR scan through
 * CaptureActivity. A Wi-Fi broadcast receiver and an EventCenter listener are registered in
 * bindEventListener and removed in onDestroy. Both lead to scheduleAutoClose, which closes the
 * screen with a slide animation once EventCenter reports a connection. onResume refreshes the
 * address views each time the screen returns.
 */
package com.pelnemex.airmore.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.View;

import com.pelnemex.airmore.activity.connectweb.ConnectWebDelegate;
import com.pelnemex.airmore.event.EventCenter;
import com.pelnemex.airmore.iJetty.server.WebService;
import com.pelnemex.common.log.Logger;
import com.pelnemex.common.network.NetworkUtils;
import com.pelnemex.mvpframe.presenter.PresenterActivity;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phonemanager.scan.QrScanHandler;
import com.pelnemex.phone.manager.util.ScanState;
import com.pelnemex.phone.manager.zxing.activity.CaptureActivity;

/**
 * WEB连接的弹窗
 */
public class ConnectWebActivity extends PresenterActivity<ConnectWebDelegate> {

    /**
     * Set to this in bindEventListener and read by the click handlers and finishWithAnimation, so
     * those must not run before it is set.
     */
    private Activity activity;

    @Override
    protected Class<ConnectWebDelegate> getDelegateClass() {
        return ConnectWebDelegate.class;
    }

    @Override
    protected void bindEventListener() {
        super.bindEventListener();

        activity = this;

        //backView
        viewDelegate.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnimation();
            }
        });

        viewDelegate.otherModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the extra connection section and swaps the arrow icon; setBounds is
                // needed because setCompoundDrawables draws with the drawable's own bounds.
                if (viewDelegate.otherModeLayout.getVisibility() == View.VISIBLE) {
                    viewDelegate.otherModeLayout.setVisibility(View.GONE);
                    Drawable drawable = getResources().getDrawable(R.mipmap.arrow_down);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    viewDelegate.otherModeView.setCompoundDrawables(null, null, drawable, null);
                } else {
                    viewDelegate.otherModeLayout.setVisibility(View.VISIBLE);
                    Drawable drawable = getResources().getDrawable(R.mipmap.arrow_up);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    viewDelegate.otherModeView.setCompoundDrawables(null, null, drawable, null);
                }
            }
        });

        viewDelegate.scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent scanIntent = new Intent(activity, CaptureActivity.class);
                // Request code 1 is what onActivityResult hands on to QrScanHandler.
                startActivityForResult(scanIntent, 1);
                overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_out);
            }
        });

        registerListeners();
        // If a connection already exists the screen closes at once, though the web service is
        // still started below.
        if(EventCenter.getInstance().isConnected()){
            finishWithAnimation();
        }

        WebService.start(this);
    }

    @Override
    protected void onResume() {
        refreshConnectState();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        unregisterListeners();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        Logger.debug("requestCode is " + reqCode + "，resultCode is " + resCode);
        // Request code 1 matches the scan launch. ScanState.lastResult is reset afterwards so a later
        // result does not see a stale value.
        QrScanHandler.handleScanResult(this, reqCode, resCode, ScanState.lastResult);
        ScanState.lastResult = null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super already finishes the activity; this call applies the slide-out transition.
        finishWithAnimation();
    }

    //检查连接状态
    private void refreshConnectState() {
        // Without Wi-Fi both the toggle and the address section are hidden. With Wi-Fi they are
        // shown expanded and the address is recomputed, so joining another network updates the
        // displayed IP.
        if (NetworkUtils.isWifiConnected(activity)) {
            viewDelegate.otherModeView.setVisibility(View.VISIBLE);
            viewDelegate.otherModeLayout.setVisibility(View.VISIBLE);
            updateAddressText();
        } else {
            viewDelegate.otherModeView.setVisibility(View.GONE);
            viewDelegate.otherModeLayout.setVisibility(View.GONE);
        }
    }

    //更新IP和地址值
    private void updateAddressText() {
        String ip = NetworkUtils.getLocalIp(this);
        // The code is derived from the local IP, the web service port and the constant 2333; an
        // empty result is shown as "- - - -".
        String address = NetworkUtils.getConnectCode(ip, WebService.port, 2333);
        if (TextUtils.isEmpty(address)) {
            address = "- - - -";
        }
        viewDelegate.codeView.setText(address);
        if (TextUtils.isEmpty(ip) || "0.0.0.0".equals(ip)) {
            viewDelegate.ipView.setText("-.-.-.-");
        } else {
            viewDelegate.ipView.setText(ip + ":" + WebService.port);
        }
    }

    private void registerListeners() {
        EventCenter.getInstance().addListener(stateListener);

        //wifi状态变化
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Both actions are registered, so switching Wi-Fi on or off and joining or leaving a
        // network each refresh the views.
        registerReceiver(wifiReceiver, intentFilter);
    }

    private void unregisterListeners() {
        EventCenter.getInstance().removeListener(stateListener);
        // Must pair with registerListeners; unregisterReceiver throws IllegalArgumentException for
        // a receiver that is not registered.
        unregisterReceiver(wifiReceiver);
    }

    //监听wifi变化状态
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            Logger.info("wifiReceiver action: " + action + ",\nconnect:" + NetworkUtils.isWifiConnected(getApplicationContext()));
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) || action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                refreshConnectState();
                // Each Wi-Fi change also rechecks the connection, so the screen can close itself.
                scheduleAutoClose();
            }
        }
    };

    private EventCenter.EventListener<Object> stateListener = new EventCenter.EventListener<Object>() {
        @Override
        public void onEvent(String type, Object object) {
            // Four event types trigger the same auto-close check; any other type is ignored.
            if ("AUTH_ACCEPT".equals(type)) {
                scheduleAutoClose();
            }else if("WIFI_CHANGE".equals(type)) {
                scheduleAutoClose();
            } else if ("SERVER_STARTED".equals(type)) {
                scheduleAutoClose();
            }else if ("HOTSPOT_STARTED".equals(type)) {
                scheduleAutoClose();
            }
        }
    };

    public void scheduleAutoClose() {
        // Does nothing unless EventCenter reports a connection. Otherwise it posts a finish 500 ms
        // later, so several events in a row can post several finishes.
        if(EventCenter.getInstance().isConnected()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishWithAnimation();
                }
            },500L);
        }
    }

    private void finishWithAnimation() {
        finish();
        // Called after finish so the slide-out transition replaces the default exit animation.
        activity.overridePendingTransition(R.anim.translate_left_in, R.anim.translate_right_out);
    }

}
