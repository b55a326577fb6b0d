/*
 * Shows a popup menu of sort orders at the anchor view and reports the tapped one to a handler.
 * Each menu item's id is its AppSortComparator order, so the handler reads the order straight from
 * arg1.
 */
package com.pelnemex.phone.manager.ui;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupMenu;

import com.pelnemex.phone.manager.util.AppSortComparator;

/**
 * The app manager's sort popup under an anchor view. The chosen order (AppSortComparator's
 * numbers) is posted to the handler as message MSG_SORT with arg1 = order.
 */
public class SortPopup {
	public static final int MSG_SORT = 100;
	/**
	 * Paired with the app_sort_items labels by index: the first label gets BY_NAME, the second
	 * BY_SIZE and the third BY_DATE. The label array therefore has to list them in that order.
	 */
	private static final int[] ORDERS = { AppSortComparator.BY_NAME, AppSortComparator.BY_SIZE,
			AppSortComparator.BY_DATE };

	private final Activity activity;
	private final View anchor;
	private final Handler handler;

	public SortPopup(Activity activity, View anchor, Handler handler) {
		this.activity = activity;
		this.anchor = anchor;
		this.handler = handler;
	}

	public SortPopup(Activity activity, Handler handler) {
		this(activity, null, handler);
	}

	public void showPopup() {
		PopupMenu menu = new PopupMenu(activity, anchor, Gravity.END);
		String[] labels = activity.getResources().getStringArray(com.pelnemex.phone.manager.R.array.app_sort_items);
		for (int i = 0; i < labels.length; i++) {
			// The label index sets the menu position; the id carries the sort order.
			menu.getMenu().add(0, ORDERS[i], i, labels[i]);
		}
		menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(android.view.MenuItem item) {
				// Tapping the second label, for example, posts MSG_SORT with arg1 = BY_SIZE and
				// arg2 = 0.
				handler.obtainMessage(MSG_SORT, item.getItemId(), 0).sendToTarget();
				return true;
			}
		});
		menu.show();
	}
}
