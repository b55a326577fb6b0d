/*
 * Reuses ConfirmDialog for naming a new folder: it makes the layout's input field visible, reads
 * back the typed text and can raise the soft keyboard on it.
 */
package com.pelnemex.phonemanager.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pelnemex.phone.manager.R;
import com.pelnemex.phonemanager.view.dialog.ConfirmDialog;

/**
 * Asks for a new folder's name.
 */
public class InputDialog extends ConfirmDialog {
    private final EditText input;

    public InputDialog(Activity activity) {
        super(activity);
        setTitle(R.string.folder_new);
        // The field is looked up in the dialog's own layout, so it must already be set up when the
        // superclass constructor returns.
        input = findViewById(R.id.et_dialog_input);
        input.setVisibility(View.VISIBLE);
    }

    /**
     * Leading and trailing spaces are trimmed, so input of only spaces gives an empty string.
     */
    public String getText() {
        return input.getText().toString().trim();
    }

    public void showKeyboard() {
        // Focus comes first so the keyboard has a target view; SHOW_IMPLICIT is a request the
        // system may decline.
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }
}
