package com.pelnemex.phonemanager.ui.page.bar;

import android.view.View;
import android.widget.TextView;

import com.pelnemex.phone.manager.R;

/**
 * The bar shown in edit mode: select all, the "selected/total" counter and cancel.
 */
public class SelectBar {
    public View root;
    public View selectAll;
    public TextView countView;
    public View cancelView;

    public SelectBar(View parent) {
        root = parent.findViewById(R.id.bar_select);
        selectAll = root.findViewById(R.id.iv_select_all);
        countView = root.findViewById(R.id.tv_select_count);
        cancelView = root.findViewById(R.id.tv_select_cancel);
    }
}
