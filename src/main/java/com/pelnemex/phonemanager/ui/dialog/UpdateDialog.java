package com.pelnemex.phonemanager.ui.dialog;

import android.app.Activity;
import android.view.View;

/**
 * Shows a new version's title and description; confirm starts the download.
 */
public class UpdateDialog extends DeleteConfirmDialog {

    public UpdateDialog(Activity activity) {
        super(activity);
    }

    public void setContent(String title, String content) {
        titleView.setText(title);
        contentView.setText(content);
        contentView.setVisibility(View.VISIBLE);
    }
}
