/*
 * Non-cancelable two-button dialog whose yes and no actions come from the caller. The setters
 * store the listeners, and onCreate binds them on the first show(), so they must be set
 * beforehand. With back presses and outside touches disabled, only a listener that calls dismiss
 * closes the dialog.
 */
package com.pelnemex.phone.manager.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelnemex.phone.manager.R;

public class SettingDialog extends AlertDialog {

    private Activity activity;

    private TextView yesButton;
    private TextView noButton;

    private View.OnClickListener yesListener;
    private View.OnClickListener noListener;

    public SettingDialog(Activity context) {
        super(context);
        this.activity = context;
    }

    public void setNoListener(View.OnClickListener noListener) {
        this.noListener = noListener;
    }

    public void setYesListener(View.OnClickListener yesListener) {
        this.yesListener = yesListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pm_dialog_setting);
        yesButton = (TextView) findViewById(R.id.tv_yes);
        noButton = (TextView) findViewById(R.id.tv_no);
        bindListeners();
        setCanceledOnTouchOutside(false);
        // Because of this, a dialog shown without a no or yes listener that dismisses has no way
        // to close.
        setCancelable(false);
    }

    private void bindListeners() {
        noButton.setOnClickListener(noListener);
        yesButton.setOnClickListener(yesListener);
    }
}
