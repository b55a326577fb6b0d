/*
 * Binds a song's title, artist and check state to a row with the generic file icon;
 * refreshSelection only redraws, so callers change the MusicInfo flags first.
 */
package com.pelnemex.phone.manager.adapter;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnemex.phone.manager.R;
import com.pelnemex.phone.manager.bean.MusicInfo;
import java.util.List;

/** Rows of the song list. */
public class MusicListAdapter extends RowAdapter {
	public MusicListAdapter(Context context, List items) {
		super(context, items);
	}

	public void refreshSelection() {
		notifyDataSetChanged();
	}

	@Override
	protected void bind(Object o, ImageView icon, TextView title, TextView summary, CheckBox check) {
		MusicInfo info = (MusicInfo) o;
		icon.setImageResource(R.drawable.old_icon_file);
		title.setText(info.title);
		summary.setText(info.artist);
		// The box mirrors the checked field that MusicItemClickListener flips.
		check.setChecked(info.checked);
	}
}
