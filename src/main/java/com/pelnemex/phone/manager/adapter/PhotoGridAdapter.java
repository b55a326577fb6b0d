/*
 * Binds grid cells whose items are keys into the album's photo map, loading each image from its
 * path and showing its file name and selection.
 */
package com.pelnemex.phone.manager.adapter;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnemex.phone.manager.bean.AlbumGroup;
import com.pelnemex.phone.manager.bean.PhotoItem;

import java.io.File;
import java.util.List;

/** Cells of the photo grid: the keys are image paths, their PhotoItems are in the album. */
public class PhotoGridAdapter extends RowAdapter {
	private final AlbumGroup album;

	public PhotoGridAdapter(Context context, List keys, AlbumGroup album) {
		super(context, keys);
		this.album = album;
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	protected void bind(Object key, ImageView icon, TextView title, TextView summary, CheckBox check) {
		PhotoItem item = album.getPhotoMap().get(key);
		// If ImageLoader was never initialised the load is skipped and the cell's icon is left as
		// it was.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().displayImage("file://" + item.path, icon);
		}
		title.setText(new File(item.path).getName());
		summary.setText("");
		check.setChecked(item.selected);
	}
}
