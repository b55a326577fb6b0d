/*
 * Non-cancelable dialog with yes, no and USB-debug click targets whose actions are supplied by the
 * caller. The setters only store listeners; onCreate, which runs on the first show(), binds them
 * to the views. Listeners must therefore be set before show(), and later changes have no effect.
 * Because back presses and outside touches are disabled, the dialog closes only when a listener
 * dismisses it.
 */
package com.pelnemex.phone.manager.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnemex.phone.manager.R;

public class DebugDialog extends AlertDialog {

    private Activity activity;

    private TextView yesButton;
    private TextView noButton;
    private RelativeLayout usbDebugLayout;

    private View.OnClickListener yesListener;
    private View.OnClickListener noListener;
    private View.OnClickListener usbDebugListener;

    public DebugDialog(Activity context) {
        super(context);
        this.activity = context;
    }

    public void setNoListener(View.OnClickListener noListener) {
        this.noListener = noListener;
    }

    public void setYesListener(View.OnClickListener yesListener) {
        this.yesListener = yesListener;
    }

    public void setUsbDebugListener(View.OnClickListener usbDebugListener) {
        this.usbDebugListener = usbDebugListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pm_dialog_debug);
        yesButton = (TextView) findViewById(R.id.tv_yes);
        noButton = (TextView) findViewById(R.id.tv_no);
        usbDebugLayout = (RelativeLayout) findViewById(R.id.rl_usb_debug);
        bindListeners();
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void bindListeners() {
        // A null listener leaves that view with no click action.
        noButton.setOnClickListener(noListener);
        yesButton.setOnClickListener(yesListener);
        usbDebugLayout.setOnClickListener(usbDebugListener);
    }
}
