/*
 * Toggles a song's check mark on tap and keeps the shared selection list, the select-all button
 * and label, the all-songs row and the count text in step with it.
 */
package com.pelnemex.phone.manager.activity;

import android.view.View;
import android.widget.AdapterView;

import com.pelnemex.phone.manager.R;
import com.pelnemex.phone.manager.bean.MusicInfo;

/** Tapping a song checks or unchecks it and updates the count and the select-all controls. */
class MusicItemClickListener implements AdapterView.OnItemClickListener {
	private final MusicActivity activity;

	MusicItemClickListener(MusicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes activity.songs directly, so that list must be in the order the
		// adapter shows.
		MusicInfo song = (MusicInfo) activity.songs.get(position);
		song.setChecked(!song.checked);
		if (song.checked) {
			MusicActivity.selectedSongs.add(song);
		} else {
			MusicActivity.selectedSongs.remove(song);
		}
		int selected = MusicActivity.selectedSongs.size();
		// Select-all turns into "cancel" only when every song is picked: 5 of 5 gives true and the
		// text "5/5", while 3 of 5 gives false and "3/5".
		boolean all = selected == activity.songs.size();
		MusicActivity.selectAllButton.setSelected(all);
		MusicActivity.selectAllText.setText(activity.getString(all ? R.string.action_cancel_select_all
				: R.string.action_select_all));
		activity.allSongsRow.setSelected(selected == 0);
		activity.countText.setText(selected + "/" + activity.songs.size());
		activity.songAdapter.refreshSelection();
	}
}
