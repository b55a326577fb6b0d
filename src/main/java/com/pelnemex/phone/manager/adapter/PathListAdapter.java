/*
 * Shows each storage root path as a folder row with an empty summary and no check box.
 */
package com.pelnemex.phone.manager.adapter;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnemex.phone.manager.R;

import java.util.List;

/** Rows of the storage-root picker. */
public class PathListAdapter extends RowAdapter {
	public PathListAdapter(Context context, List items) {
		super(context, items);
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	protected void bind(Object o, ImageView icon, TextView title, TextView summary, CheckBox check) {
		icon.setImageResource(R.drawable.old_icon_folder);
		// Items must be path strings; anything else fails this cast.
		title.setText((String) o);
		summary.setText("");
		// Hidden on every bind, since the picker only opens a root.
		check.setVisibility(android.view.View.GONE);
	}
}
