/*
 * Fills each album-list row from an AlbumGroup: a folder icon, the album name, its image count and
 * its check mark. refresh redraws the rows after the screen edits the shared list or an album's
 * selected flag.
 */
package com.pelnemex.phone.manager.adapter;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnemex.phone.manager.R;
import com.pelnemex.phone.manager.bean.AlbumGroup;
import java.util.List;

/** Rows of the photo album list. */
public class PicListAdapter extends RowAdapter {
	public PicListAdapter(Context context, List items) {
		super(context, items);
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	protected void bind(Object o, ImageView icon, TextView title, TextView summary, CheckBox check) {
		AlbumGroup album = (AlbumGroup) o;
		icon.setImageResource(R.drawable.old_icon_folder);
		title.setText(album.name);
		// The summary is the number of stored image paths, so an album holding 12 paths shows
		// "12".
		summary.setText(String.valueOf(album.paths.size()));
		check.setChecked(album.selected);
	}
}
