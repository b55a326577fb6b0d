/*
 * Opens the tapped album by storing it in the static shownAlbum before starting PhotoActivity, so
 * the field has to be set first.
 */
package com.pelnemex.phone.manager.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.pelnemex.phone.manager.bean.AlbumGroup;

/** Tapping an album opens its photos in PhotoActivity (which reads PicMainActivity.shownAlbum). */
class AlbumItemClickListener implements AdapterView.OnItemClickListener {
	private final PicMainActivity activity;

	AlbumItemClickListener(PicMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast is needed because albumList holds raw elements, and the position indexes it
		// directly, so the adapter must show albumList in the same order.
		PicMainActivity.shownAlbum = (AlbumGroup) activity.albumList.get(position);
		activity.startActivity(new Intent(activity, PhotoActivity.class));
	}
}
