/*
 * Toggles a photo's selection on tap and keeps the shared selectedPhotos list, the select-all
 * control and label, the all tab and the count in step.
 */
package com.pelnemex.phone.manager.activity;

import android.view.View;
import android.widget.AdapterView;

import com.pelnemex.phone.manager.R;
import com.pelnemex.phone.manager.bean.PhotoItem;

/** Tapping a photo checks or unchecks it and updates the count and the select-all controls. */
class PhotoItemClickListener implements AdapterView.OnItemClickListener {
	private final PhotoActivity activity;

	PhotoItemClickListener(PhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The grid holds keys, so the tapped key is looked up in photoMap to reach the PhotoItem
		// that carries the flag.
		PhotoItem item = (PhotoItem) activity.photoMap.get(activity.photos.get(position));
		item.setSelected(!item.selected);
		if (item.selected) {
			PhotoActivity.selectedPhotos.add(item);
		} else {
			PhotoActivity.selectedPhotos.remove(item);
		}
		int selected = PhotoActivity.selectedPhotos.size();
		boolean all = selected == activity.photos.size();
		PhotoActivity.selectLayout.setSelected(all);
		PhotoActivity.selectText.setText(activity.getString(all ? R.string.cancel_select_all : R.string.select_all));
		// The all tab is marked only while nothing is picked; with 2 of 8 picked the count reads
		// "2/8".
		activity.allTab.setSelected(selected == 0);
		activity.countText.setText(selected + "/" + activity.photos.size());
		activity.photoAdapter.refresh();
	}
}
