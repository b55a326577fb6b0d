/*
 * A two-button confirmation dialog built on an Activity. The constructor inflates the layout and
 * caches its four views, so the setters only update those views; callers set the title and
 * listeners, then call show().
 */
package com.pelnemex.phonemanager.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelnemex.phone.manager.R;

/**
 * A message with a negative and a positive button (layout dialog_confirm).
 */
public class ConfirmDialog extends Dialog {
    protected TextView titleView;
    protected TextView contentView;
    protected TextView negativeButton;
    protected TextView positiveButton;

    public ConfirmDialog(Activity activity) {
        super(activity);
        // requestWindowFeature must come before setContentView, because requesting a feature after
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        titleView = findViewById(R.id.tv_dialog_title);
        contentView = findViewById(R.id.tv_dialog_content);
        negativeButton = findViewById(R.id.btn_dialog_negative);
        positiveButton = findViewById(R.id.btn_dialog_positive);
        // A touch outside the dialog doesn't dismiss it, but the back key still can, since the
        // dialog stays cancelable.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void setTitle(int titleId) {
        // Sets the layout's own title view; the window title bar is removed by FEATURE_NO_TITLE.
        titleView.setText(titleId);
    }

    public void setNegativeListener(View.OnClickListener listener) {
        negativeButton.setOnClickListener(listener);
    }

    public void setPositiveListener(View.OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
    }
}
