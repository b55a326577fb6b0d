/*
 * Modal accept/reject prompt for a web client at an IP, which reports the choice through
 * AuthDialogListener. onCreate builds the message from ip, so setIp must be called before the
 * dialog is first shown. The buttons forward to the listener, so setListener should also come
 * first.
 */
package com.pelnemex.airmore.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelnemex.phone.manager.R;

/**
 * Asks the user whether the web client at an IP may connect. Status 1 = accepted, 3 = rejected
 * (PhoneAuthorizationHandler reads them).
 */
public class AuthDialog extends Dialog {

    public static final int STATUS_ACCEPT = 1;
    public static final int STATUS_REJECT = 3;

    public interface AuthDialogListener {
        void onResult(int authStatus, String ip);
    }

    private String ip;
    private AuthDialogListener listener;

    public AuthDialog(Activity activity) {
        super(activity);
        // Not cancelable, so the back key and outside touches don't close it; only a button answer
        // ends the prompt.
        setCancelable(false);
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setListener(AuthDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_auth);
        ((TextView) findViewById(R.id.tv_auth_message)).setText(getContext().getString(R.string.auth_dialog_message, ip));
        findViewById(R.id.btn_auth_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(STATUS_ACCEPT);
            }
        });
        findViewById(R.id.btn_auth_reject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(STATUS_REJECT);
            }
        });
    }

    /**
     * With a listener set, dismissing the dialog is left to that listener. Without one, the dialog
     * closes and the answer goes nowhere.
     */
    private void answer(int status) {
        if (listener != null) {
            listener.onResult(status, ip);
        } else {
            dismiss();
        }
    }
}
