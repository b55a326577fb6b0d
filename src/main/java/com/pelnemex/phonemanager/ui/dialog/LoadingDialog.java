/*
 * Builds an untitled dialog from the loading layout with the given message. It cannot be cancelled
 * by the user, so the caller must dismiss it.
 */
package com.pelnemex.phonemanager.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import com.pelnemex.phone.manager.R;

/**
 * A spinner with a message, shown while work runs.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Activity activity, String message) {
        super(activity);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        ((TextView) findViewById(R.id.tv_loading)).setText(message);
        setCancelable(false);
    }
}
