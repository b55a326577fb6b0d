/*
 * Renames ConfirmDialog's negative and positive button setters to cancel and confirm. Each setter
 * passes its listener on unchanged, and UpdateDialog builds on this class.
 */
package com.pelnemex.phonemanager.ui.dialog;

import android.app.Activity;
import android.view.View;

import com.pelnemex.phonemanager.view.dialog.ConfirmDialog;

/**
 * A confirm dialog whose buttons are called cancel and confirm.
 */
public class DeleteConfirmDialog extends ConfirmDialog {

    public DeleteConfirmDialog(Activity activity) {
        super(activity);
    }

    /**
     * The cancel listener goes to the inherited negative button.
     */
    public void setCancelListener(View.OnClickListener listener) {
        setNegativeListener(listener);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        setPositiveListener(listener);
    }
}
