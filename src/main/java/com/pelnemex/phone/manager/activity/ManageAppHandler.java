/*
 * Receives the app manager's UI messages on the looper it is given. MSG_LOADED carries the user
 * and system lists that AppLoadRunnable read. They are copied into the screen's existing lists, so
 * the adapters, created once, keep pointing at the same objects. SortPopup.MSG_SORT stores the new
 * order, and both messages end in sortAppList.
 */
package com.pelnemex.phone.manager.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.library.app.AppInfo;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phone.manager.adapter.AppListAdapter;
import com.pelnemex.phone.manager.ui.SortPopup;

import java.util.List;

/**
 * The app manager's handler: the apps were read (MSG_LOADED) so both pages show them, sorted;
 * a sort order was picked (SortPopup.MSG_SORT) so both lists are sorted again.
 */
class ManageAppHandler extends Handler {
	static final int MSG_LOADED = 2;
	private final ManageAppActivity activity;

	ManageAppHandler(ManageAppActivity activity, Looper looper) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		final ManageAppActivity act = activity;
		if (msg.what == SortPopup.MSG_SORT) {
			// arg1 holds the chosen order.
			act.sortType = msg.arg1;
			act.sortAppList();
		} else if (msg.what == MSG_LOADED) {
			// Index 0 holds the user apps and index 1 the system apps, as AppLoadRunnable packs
			// them.
			Object[] lists = (Object[]) msg.obj;
			act.userApps.clear();
			act.userApps.addAll((List) lists[0]);
			act.systemApps.clear();
			act.systemApps.addAll((List) lists[1]);
			// Old selections point at AppInfo objects from the previous read, so they are dropped.
			act.selectedApps.clear();
			// The adapters are set up only on the first load; later loads reuse them over the
			// refilled lists.
			if (act.firstAdapter == null) {
				act.firstAdapter = new AppListAdapter(act, act.userApps);
				act.firstPageList.setAdapter(act.firstAdapter);
				act.secondAdapter = new AppListAdapter(act, act.systemApps);
				act.secondPageList.setAdapter(act.secondAdapter);
				// Only the first page, the user apps, gets a tap handler, so only those apps can
				// be selected for the batch button.
				act.firstPageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						AppInfo app = (AppInfo) act.userApps.get(position);
						app.checked = !app.checked;
						if (app.checked) {
							act.selectedApps.add(app);
						} else {
							act.selectedApps.remove(app);
						}
						act.batchBar.setVisibility(act.selectedApps.isEmpty() ? View.GONE : View.VISIBLE);
						// The button text is formatted with the count, so three checked apps pass
						// "3".
						act.batchButton.setText(act.getString(R.string.uninstall_apk, "" + act.selectedApps.size()));
						act.firstAdapter.notifyDataSetChanged();
					}
				});
			}
			act.firstPageLoading.stopRotation();
			act.firstPageLoading.setVisibility(View.GONE);
			act.secondPageLoading.stopRotation();
			act.secondPageLoading.setVisibility(View.GONE);
			// The bar is hidden because the selection was just cleared.
			act.batchBar.setVisibility(View.GONE);
			act.sortAppList();
		}
	}
}
