package com.pelnemex.phonemanager.ui.dialog;

import android.app.Activity;

import com.pelnemex.phone.manager.R;
import com.pelnemex.phonemanager.view.dialog.ConfirmDialog;

/**
 * Asks whether to grant the app access to the SD card.
 */
public class AuthDialog extends ConfirmDialog {

    public AuthDialog(Activity activity) {
        super(activity);
        setTitle(R.string.extsd_auth_title);
        contentView.setText(R.string.extsd_auth_content);
        contentView.setVisibility(android.view.View.VISIBLE);
    }
}
