/*
 * Supplies the web-connect screen's layout and looks up its back, scan, other-mode, code and IP
 * views. On Android 4.4 and later, initViews first makes the window's status bar translucent and
 * sets the layout's statusBar view to the status bar's height, so that view takes the space the
 * bar covers.
 */
package com.pelnemex.airmore.activity.connectweb;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnemex.mvpframe.view.BaseViewDelegate;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phonemanager.util.DisplayUtils;

public class ConnectWebDelegate extends BaseViewDelegate {

    /**
     * These view fields are set by initViews and stay null until it has run.
     */
    public TextView backView;
    public Button scanButton;
    public TextView otherModeView;
    public LinearLayout otherModeLayout;
    public TextView codeView;
    public TextView ipView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_connect_web;
    }

    @Override
    public void initViews() {
        super.initViews();
        adjustStatusBarPadding();
        backView = (TextView) findView(R.id.tv_back);
        scanButton = (Button) findView(R.id.btn_scan);
        otherModeView = (TextView) findView(R.id.tv_other_mode);
        otherModeLayout = (LinearLayout) findView(R.id.ll_other_mode);
        codeView = (TextView) findView(R.id.tv_code);
        ipView = (TextView) findView(R.id.tv_ip);
    }

    /**
     * Adjust the view under the status bar
     */
    private void adjustStatusBarPadding() {
        int statusHeight;

        // FLAG_TRANSLUCENT_STATUS exists only from API 19 (KitKat). On older versions the
        // statusBar view keeps the height its layout gives it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getActivity().getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The flag is ORed in, so the window's other flags stay set.
            layoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | layoutParams.flags);

            View statusBar = findView(R.id.statusBar);
            statusHeight = DisplayUtils.getStatusBarHeight(getActivity());//获取状态栏高度
            android.view.ViewGroup.LayoutParams statusBarParams = statusBar.getLayoutParams();
            // The height is set on the view's existing params object in place.
            statusBarParams.height = statusHeight;
        }
    }
}
