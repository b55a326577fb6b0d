/*
 * Sets up the connect-to-PC screen from the activity_connect_pc layout. initViews first applies
 * the status bar setup, then looks up the screen's views into public fields for the code that
 * drives this screen, and finally fills the first-step texts. The step text comes from one string
 * resource: the part up to the colon becomes a plain label, and the rest becomes an enlarged black
 * hint.
 */
package com.pelnemex.phone.manager.activity.delegate;

import android.graphics.Color;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnemex.mvpframe.view.ViewDelegate;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phonemanager.util.DisplayUtils;

public class ConnectPcDelegate extends ViewDelegate {
    private String TAG = "ConnectPcDelegate";
    public TextView tvBack;
    public TextView tvExeAddress;

    public TextView tvExeUrl;
    public Button btnUsbDebug;
    public Button btnScan;
    public TextView tvOtherMode;
    public LinearLayout llOtherMode;
    public TextView tvCode;

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_connect_pc;
    }

    @Override
    public void initViews()
    {
        super.initViews();
        applyStatusBarHeight();
        tvBack = findView(R.id.tv_back);
        tvExeAddress = findView(R.id.tv_exe_address);

        tvExeUrl = findView(R.id.tv_exe_url);
        btnUsbDebug = findView(R.id.btn_usb_debug);
        btnScan = findView(R.id.btn_scan);
        tvOtherMode = findView(R.id.tv_other_mode);
        llOtherMode = findView(R.id.ll_other_mode);;
        tvCode = findView(R.id.tv_code);
        // Runs last because it writes into tvExeUrl and tvExeAddress, which stay null until the
        // lookups above.
        updateStepHint();
    }

    // Splits the step hint at the first (ASCII or full-width) colon and highlights the part after it
    private void updateStepHint()
    {
        String step1 = getActivity().getResources().getString(R.string.connect_step1_hint);
        String step1_name = "", step1_hint = "";

        // The ASCII colon is tested first, so a string holding both kinds splits at the first
        // ASCII colon even when a full-width one comes earlier; with neither, both parts stay
        // empty.
        if (step1.contains(":"))
        {
            int loc = step1.indexOf(":");
            // The label keeps the colon and is not trimmed: "Step 1: open site" gives "Step 1:"
            // and "open site".
            step1_name = step1.substring(0, loc + 1);
            step1_hint = step1.substring(loc + 1, step1.length()).trim();
        }
        else if (step1.contains("："))
        {
            int loc = step1.indexOf("：");
            step1_name = step1.substring(0, loc + 1);
            step1_hint = step1.substring(loc + 1, step1.length()).trim();
        }

        SpannableString ss = new SpannableString(step1_hint);
        // Both spans cover the whole trimmed hint, drawing it at 1.3 times the view's text size
        // and in black.
        ss.setSpan(new RelativeSizeSpan(1.3f), 0, step1_hint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, step1_hint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvExeUrl.setText(ss);
        tvExeAddress.setText(step1_name);
    }

    private void applyStatusBarHeight() {
        // Below KitKat the window flags and the placeholder are left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams localLayoutParams = getActivity().getWindow().getAttributes();
            localLayoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

            View statusBar = findView(R.id.statusBar);
            int statusBarHeight = DisplayUtils.getStatusBarHeight(getActivity());
            ViewGroup.LayoutParams statusBarParam = statusBar.getLayoutParams();
            // The status bar height from DisplayUtils is written into the existing layout params
            // of the view with id statusBar.
            statusBarParam.height = statusBarHeight;
        }
    }
}
