/*
 * Finds the title bar under the given parent and keeps its edit button and title. If that bar is
 * not in the tree, root is null and the lookups throw.
 */
package com.pelnemex.phonemanager.ui.page.bar;

import android.view.View;
import android.widget.TextView;

import com.pelnemex.phone.manager.R;

/**
 * A page's title bar with the edit button.
 */
public class ToolBar {
    public View root;
    public View editButton;
    public TextView titleView;

    public ToolBar(View parent) {
        root = parent.findViewById(R.id.bar_tool);
        editButton = root.findViewById(R.id.iv_bar_edit);
        titleView = root.findViewById(R.id.tv_bar_title);
    }
}
