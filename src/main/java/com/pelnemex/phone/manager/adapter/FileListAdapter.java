package com.pelnemex.phone.manager.adapter;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnemex.phone.manager.R;
import com.pelnemex.phone.manager.bean.FileInfoNew;
import java.util.List;

/** Rows of the SD-card browser. */
public class FileListAdapter extends RowAdapter {
	public FileListAdapter(Context context, List items) {
		super(context, items);
	}

	public void refreshSelection() {
		notifyDataSetChanged();
	}

	@Override
	protected void bind(Object o, ImageView icon, TextView title, TextView summary, CheckBox check) {
		FileInfoNew info = (FileInfoNew) o;
		// The SD browser keeps the folder flag in selected, the child count in sortOrder and the
		// date text in mimeType.
		icon.setImageResource(info.selected ? R.drawable.old_icon_folder : R.drawable.old_icon_file);
		title.setText(info.fileName);
		summary.setText(info.selected ? info.sortOrder + "  " + info.mimeType : info.mimeType);
		check.setChecked(info.isSelected());
	}
}
