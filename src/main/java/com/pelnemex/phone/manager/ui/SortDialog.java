package com.pelnemex.phone.manager.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.pelnemex.phone.manager.R;

/**
 * The sort menu of the older list screens: by name, date, size or type (FileComparator's order
 * numbers). The choice goes to the listener the screen sets.
 */
public class SortDialog {
	public interface OnSortListener {
		void onSort(int sortType);
	}

	private final Activity activity;
	private OnSortListener listener;
	AlertDialog dialog;

	public SortDialog(Activity activity) {
		this.activity = activity;
	}

	public void setListener(OnSortListener listener) {
		this.listener = listener;
	}

	public void show() {
		dialog = new AlertDialog.Builder(activity).setTitle(R.string.sort_title)
				.setItems(R.array.sort_items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (listener != null) {
							listener.onSort(which);
						}
					}
				}).create();
		dialog.show();
	}
}
