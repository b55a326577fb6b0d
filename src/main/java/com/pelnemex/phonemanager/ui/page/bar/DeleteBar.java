package com.pelnemex.phonemanager.ui.page.bar;

import android.view.View;

import com.pelnemex.phone.manager.R;

/**
 * The bottom bar shown in edit mode, with the delete button.
 */
public class DeleteBar {
    public View root;
    public View deleteButton;

    public DeleteBar(View parent) {
        root = parent.findViewById(R.id.bar_delete);
        deleteButton = root.findViewById(R.id.btn_bar_delete);
    }
}
