/*
 * Binds internal-storage entries, choosing the folder or file icon from isDirectory and adding the
 * child count for folders.
 */
package com.pelnemex.phone.manager.adapter;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnemex.phone.manager.R;
import com.pelnemex.phone.manager.bean.FileInfoNew;
import java.util.List;

/** Rows of the internal-storage browser (name in displayName, folder flag in isDirectory). */
public class InternalFileListAdapter extends RowAdapter {
	public InternalFileListAdapter(Context context, List items) {
		super(context, items);
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	protected void bind(Object o, ImageView icon, TextView title, TextView summary, CheckBox check) {
		FileInfoNew info = (FileInfoNew) o;
		icon.setImageResource(info.isDirectory ? R.drawable.old_icon_folder : R.drawable.old_icon_file);
		title.setText(info.displayName);
		// A folder's summary is its child count, two spaces, then modifyDate, so 12 children give
		// "12" followed by the date; a file shows only modifyDate.
		summary.setText(info.isDirectory ? info.childCount + "  " + info.modifyDate : info.modifyDate);
		check.setChecked(info.isSelected());
	}
}
