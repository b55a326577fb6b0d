/*
 * Binds a document's name, its size and check state to a row with the generic file icon.
 */
package com.pelnemex.phone.manager.adapter;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnemex.phone.manager.R;
import com.pelnemex.phone.manager.bean.FileInfoNew;
import java.util.List;

/** Rows of the flat document list. */
public class DocumentListAdapter extends RowAdapter {
	public DocumentListAdapter(Context context, List items) {
		super(context, items);
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	protected void bind(Object o, ImageView icon, TextView title, TextView summary, CheckBox check) {
		FileInfoNew info = (FileInfoNew) o;
		icon.setImageResource(R.drawable.old_icon_file);
		title.setText(info.displayName);
		// The summary carries only the size as rendered by the inherited size helper, with no
		// date.
		summary.setText(size(info.size));
		check.setChecked(info.isSelected());
	}
}
