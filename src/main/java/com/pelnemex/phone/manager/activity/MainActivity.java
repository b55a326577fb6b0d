/*
 * Shows the connect-to-PC screen and closes itself once a PC connection exists. bindEventListener
 * wires the view delegate's buttons, starts WifiConnectService and registers two listeners: a
 * Wi-Fi state receiver and an EventDispatcher listener for "SWITCH_CONNECT_LAYOUT". onDestroy
 * removes both listeners. Each of these triggers calls finishWhenConnected, which checks the
 * connection again after a short delay and closes the screen. onResume refreshes the USB-debug
 * button and the Wi-Fi section, which shows a code built from the device IP. The scan button opens
 * CaptureActivity, and its result is passed to QrScanHandler.
 */
package com.pelnemex.phone.manager.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.View;

import com.pelnemex.common.log.Logger;
import com.pelnemex.common.network.NetworkUtils;
import com.pelnemex.assistant.connect.codelink.WifiConnectService;
import com.pelnemex.assistant.event.EventDispatcher;
import com.pelnemex.assistant.util.DeviceUtils;
import com.pelnemex.mvpframe.presenter.PresenterActivity;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phone.manager.activity.delegate.ConnectPcDelegate;
import com.pelnemex.phone.manager.dialog.DebugDialog;
import com.pelnemex.phonemanager.scan.QrScanHandler;
import com.pelnemex.phone.manager.zxing.activity.CaptureActivity;
import com.pelnemex.phone.manager.util.ScanState;

public class MainActivity extends PresenterActivity<ConnectPcDelegate> {

    /**
     * Set in bindEventListener and used as the context in click handlers and finishWithAnimation;
     * it is null before that.
     */
    private Activity activity;

    @Override
    protected Class<ConnectPcDelegate> getDelegateClass() {
        return ConnectPcDelegate.class;
    }

    @Override
    protected void bindEventListener() {
        super.bindEventListener();
        // Assigned first because the handlers below and finishWithAnimation rely on it.
        activity = this;

        viewDelegate.tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnimation();
            }
        });
        viewDelegate.btnUsbDebug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDebugDialog();
            }
        });
        viewDelegate.tvOtherMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int resId;
                // Toggles the extra modes section and swaps the arrow icon to match its new state.
                if (viewDelegate.llOtherMode.getVisibility() == View.VISIBLE) {
                    viewDelegate.llOtherMode.setVisibility(View.GONE);
                    resId = R.mipmap.arrow_down;
                } else {
                    viewDelegate.llOtherMode.setVisibility(View.VISIBLE);
                    resId = R.mipmap.arrow_up;
                }
                Drawable drawable = getResources().getDrawable(resId);
                // setCompoundDrawables draws a drawable within its bounds, so without explicit
                // bounds the icon would not show.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                viewDelegate.tvOtherMode.setCompoundDrawables(null, null, drawable, null);
            }
        });
        viewDelegate.btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CaptureActivity.class);
                // Request code 1 is what QrScanHandler receives in onActivityResult for a scan.
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_out);
            }
        });

        // Also started in every onStart, so the service is launched again whenever the screen
        // becomes visible.
        startWifiConnectService();

        registerListeners();

        // If a PC is already connected when the screen opens, it closes at once.
        if (EventDispatcher.getInstance().isConnected()) {
            finishWithAnimation();
        }
    }

    @Override
    protected void onStart() {
        startWifiConnectService();
        super.onStart();
    }

    @Override
    protected void onResume() {
        // The USB-debugging prompt is offered only while ADB is off.
        if (DeviceUtils.isAdbEnabled(MainActivity.this)) {
            viewDelegate.btnUsbDebug.setVisibility(View.GONE);
        } else {
            viewDelegate.btnUsbDebug.setVisibility(View.VISIBLE);
        }
        refreshNetworkViews();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        unregisterListeners();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Logger.debug("requestCode is " + requestCode + "，resultCode is " + resultCode);
        // The scan result is read from the static ScanState.lastResult and then cleared, so a later
        // result cannot replay an old scan.
        QrScanHandler.handleScanResult(this, requestCode, resultCode, ScanState.lastResult);
        ScanState.lastResult = null;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishWithAnimation();
    }

    /**
     * Called from onResume and from the Wi-Fi receiver. Without Wi-Fi, both the toggle and the
     * section are hidden. With Wi-Fi, the section is forced open regardless of the user's earlier
     * toggle.
     */
    private void refreshNetworkViews() {
        //网络状态处理
        if (NetworkUtils.isWifiConnected(activity)) {
            viewDelegate.tvOtherMode.setVisibility(View.VISIBLE);
            viewDelegate.llOtherMode.setVisibility(View.VISIBLE);
            showIpAddress();
        } else {
            viewDelegate.tvOtherMode.setVisibility(View.GONE);
            viewDelegate.llOtherMode.setVisibility(View.GONE);
        }
    }

    private void showIpAddress() {
        String ip = NetworkUtils.getIpAddress(this);
        String ipString = NetworkUtils.encodeIp(ip);
        // For 192.168 addresses, the first four characters of the encoded string are dropped,
        // which shortens the shown code; other addresses show the full encoded string.
        if (ip.startsWith("192.168")) {
            ipString = ipString.substring(4);
        }
        // An empty encoding shows a dash placeholder and is logged with the raw IP.
        if (TextUtils.isEmpty(ipString)) {
            Logger.warn("showIpString():" + ip);
            ipString = "- - - -";
        }
        viewDelegate.tvCode.setText(ipString);
    }

    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                Logger.warn("wifiReceiver action: " + action + ",\nconnect:" + NetworkUtils.isWifiConnected(
                        MainActivity.this.getApplicationContext()));
                // Both connectivity changes and Wi-Fi on/off changes refresh the views and may
                // close the screen.
                if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                        || action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                    refreshNetworkViews();
                    finishWhenConnected();
                }
            }
        }
    };

    public void startWifiConnectService() {
        WifiConnectService.launch(this);
    }

    /**
     * Added in registerListeners and removed in unregisterListeners; any message other than
     * SWITCH_CONNECT_LAYOUT is ignored.
     */
    private EventDispatcher.EventListener<String> connectStateListener = new EventDispatcher.EventListener<String>() {
        @Override
        public void onEvent(String message, String data) {
            if ("SWITCH_CONNECT_LAYOUT".equals(message)) {
                finishWhenConnected();
            }
        }
    };

    private void showDebugDialog() {
        final DebugDialog dialog = new DebugDialog(this);
        // The USB-debug row and the yes button do the same thing: they open developer options and
        // close the dialog. All listeners are set before show(), because DebugDialog binds them
        // when it is first created.
        dialog.setUsbDebugListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.openDeveloperOptions(activity);
                dialog.dismiss();
            }
        });
        dialog.setYesListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.openDeveloperOptions(activity);
                dialog.dismiss();
            }
        });
        dialog.setNoListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Called once from bindEventListener and paired with unregisterListeners in onDestroy.
     * Unregistering a receiver that was never registered throws, so the two calls must stay
     * paired.
     */
    private void registerListeners() {
        EventDispatcher.getInstance().addListener(connectStateListener);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(wifiReceiver, intentFilter);
    }

    private void unregisterListeners() {
        EventDispatcher.getInstance().removeListener(connectStateListener);
        unregisterReceiver(wifiReceiver);
    }

    /**
     * Runs on a new thread and waits 500 ms before checking, giving the connection state time to
     * update after the event. Only connect modes 0 and 1 close the screen; any other mode, or no
     * connection, leaves it open.
     */
    public void finishWhenConnected() {
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!EventDispatcher.getInstance().isConnected()) {
                    return;
                }
                if (EventDispatcher.getInstance().getConnectMode() == 0) {
                    MainActivity.this.finishWithAnimation();
                } else if (EventDispatcher.getInstance().getConnectMode() == 1) {
                    MainActivity.this.finishWithAnimation();
                }
            }
        }.start();
    }

    /**
     * The exit animation is set right after finish() so it replaces the default transition.
     */
    private void finishWithAnimation() {
        finish();
        activity.overridePendingTransition(R.anim.translate_left_in, R.anim.translate_right_out);
    }

}
