/*
 * Fills each video cell from a MediaItem: a file icon, the video name, its size formatted by the
 * base class and its checked flag. refresh redraws after the shared list or the flags change.
 */
package com.pelnemex.phone.manager.adapter;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnemex.phone.manager.R;
import com.pelnemex.phone.manager.bean.MediaItem;
import java.util.List;

/** Cells of the video grid. */
public class VideoGridAdapter extends RowAdapter {
	public VideoGridAdapter(Context context, List items) {
		super(context, items);
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	protected void bind(Object o, ImageView icon, TextView title, TextView summary, CheckBox check) {
		MediaItem item = (MediaItem) o;
		icon.setImageResource(R.drawable.old_icon_file);
		title.setText(item.name);
		summary.setText(size(item.size));
		check.setChecked(item.checked);
	}
}
