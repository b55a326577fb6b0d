/*
 * Lists the videos held by the app-wide MediaManager in a sorted grid and lets the user pick
 * several to share, delete or send. Picks live in the static selectedItems list while each
 * MediaItem's checked flag drives the grid, so the select and clear paths update both, then
 * refresh the adapter and the picks/total counter. A content observer routes MediaStore changes on
 * both volumes to a handler, a DataLoadReceiver listens for the data-load broadcast, and onResume
 * reloads on a background thread when ScanState.needReload is set. onDestroy undoes these
 * registrations.
 */
package com.pelnemex.phone.manager.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnemex.phonemanager.GlobalApplication;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phone.manager.adapter.VideoGridAdapter;
import com.pelnemex.phone.manager.bean.MediaItem;
import com.pelnemex.phone.manager.bean.MediaManager;
import com.pelnemex.phone.manager.broadcast.DataLoadReceiver;
import com.pelnemex.phone.manager.observer.MediaStoreObserver;
import com.pelnemex.phone.manager.ui.SortDialog;
import com.pelnemex.phone.manager.util.IntentActions;
import com.pelnemex.phone.manager.util.ScanState;
import com.pelnemex.phone.manager.util.MediaComparator;
import com.pelnemex.phone.manager.util.FileOperationUtils;
import com.pelnemex.phone.manager.util.ShareUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class VideoActivity extends Activity implements OnClickListener {

	/**
	 * Static, so the selection outlives a single instance. clearSelection and onDestroy empty it,
	 * and the share, delete and send buttons read paths from it.
	 */
	public static ArrayList selectedItems = new ArrayList();

	private RelativeLayout backLayout;

	public RelativeLayout allLayout;

	public static LinearLayout selectAllLayout;

	private LinearLayout sortLayout;

	private LinearLayout deleteLayout;

	private LinearLayout shareLayout;

	private LinearLayout sendLayout;

	public static TextView selectText;

	private TextView titleText;

	public TextView countText;

	public View emptyView;

	GridView gridView;

	/**
	 * Holds MediaItem objects. refreshList replaces it with the list from MediaManager and then
	 * sorts that list with Collections.sort.
	 */
	ArrayList videoList = new ArrayList();

	VideoGridAdapter adapter;

	MediaManager mediaManager;

	/**
	 * The observer below is built with this handler, so the handler must be assigned first; field
	 * initializers run in declaration order.
	 */
	Handler handler = new VideoHandler(this);
	private final MediaStoreObserver videoObserver = new MediaStoreObserver(handler);

	private DataLoadReceiver musicReceiver;

	SortDialog sortDialog;

	/**
	 * onResume starts a reload thread each time ScanState.needReload is set.
	 */
	Thread loadThread = new Thread(new VideoReloadRunnable(this));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		initViews();

		refreshList();
	}

	private void initViews() {
		clearSelection();
		backLayout = (RelativeLayout) findViewById(R.id.back);
		backLayout.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(getResources().getString(R.string.video));

		countText = (TextView) findViewById(R.id.count_text);
		countText.setText("0/0");

		ContentResolver contentResolver = getContentResolver();
		// Both volumes are watched with notifyForDescendants set, so a change under either URI
		// reaches the handler until onDestroy unregisters the observer.
		contentResolver.registerContentObserver(
				android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				true, videoObserver);
		contentResolver.registerContentObserver(
				android.provider.MediaStore.Video.Media.INTERNAL_CONTENT_URI,
				true, videoObserver);

		mediaManager = GlobalApplication.getInstance().getAppData();
		// Fills the grid right away when the shared data has already been loaded.
		if (mediaManager.isLoaded()) {
			refreshList();
		}

		musicReceiver = new DataLoadReceiver(this);
		IntentFilter filter = new IntentFilter(IntentActions.dataLoadAction);
		registerReceiver(musicReceiver, filter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared right after the thread starts, so a later resume does not start
		// another reload unless the flag is set again. The progress layout shown here is hidden
		// again by refreshList.
		if (ScanState.needReload) {
			findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
			new Thread(new VideoReloadRunnable(this)).start();
			ScanState.needReload = false;
		}
	}

	private void clearSelection() {
		selectedItems.clear();

		// With a null or empty list there are no checked flags to reset, so only the static list
		// is cleared. This is the case on the first call from initViews.
		if (videoList == null || videoList.size() == 0)
			return;

		for (int i = 0; i < videoList.size(); i++) {
			((MediaItem) videoList.get(i)).setChecked(false);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

	}

	public void refreshList() {

		backLayout = (RelativeLayout) findViewById(R.id.back);
		backLayout.setOnClickListener(this);

		countText = (TextView) findViewById(R.id.count_text);

		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(getResources().getString(R.string.video_all));

		findViewById(R.id.progress_layout).setVisibility(View.GONE);
		allLayout = (RelativeLayout) findViewById(R.id.all_layout);
		allLayout.setVisibility(View.VISIBLE);
		// The "all" tab is marked selected exactly when nothing is picked: 0 picks gives true, 2
		// picks gives false.
		allLayout.setSelected(selectedItems.size() == 0 ? true : false);
		allLayout.setOnClickListener(this);

		emptyView = findViewById(R.id.empty_layout);
		emptyView.setVisibility(View.GONE);

		initSelectButtons();

		videoList = mediaManager.getVideoList();

		// Sorting needs at least two items, so lists of size 0 or 1 skip it.
		if (videoList.size() > 1) {
			MediaComparator comparator = new MediaComparator();
			Collections.sort(videoList, comparator);
		}

		gridView = (GridView) findViewById(R.id.select_view);
		adapter = new VideoGridAdapter(this, videoList);
		// The counter reads picks over total; for example, 3 picked of 10 videos shows "3/10".
		countText.setText(selectedItems.size() + "/" + videoList.size());
		gridView.setAdapter(adapter);
	}

	private void initSelectButtons() {

		sortLayout = (LinearLayout) findViewById(R.id.sort_layout);
		sortLayout.setOnClickListener(this);

		shareLayout = (LinearLayout) findViewById(R.id.share_layout);
		shareLayout.setOnClickListener(this);

		deleteLayout = (LinearLayout) findViewById(R.id.delete_layout);
		deleteLayout.setOnClickListener(this);

		selectAllLayout = (LinearLayout) findViewById(R.id.selectall_layout);
		selectAllLayout.setSelected(false);
		selectAllLayout.setOnClickListener(this);

		selectText = (TextView) findViewById(R.id.select_text);
		selectText.setText(getResources()
				.getString(R.string.select_choose_all));

		sendLayout = (LinearLayout) findViewById(R.id.send_layout);
		sendLayout.setOnClickListener(this);

	}

	final void scanMedia() {
		// Each call starts a new thread, passing it the handler and the shared selection list.
		new VideoScanThread(this, handler, selectedItems).start();
	}

	@Override
	public void onClick(View view) {

		int id = view.getId();
		if (id == R.id.back) {
			finish();
		} else if (id == R.id.sort_layout) {
			sortDialog = new SortDialog(this);
			sortDialog.setListener(new SortListener(this));
			sortDialog.show();
		} else if (id == R.id.share_layout) {
			ArrayList pathArray = new ArrayList();
			for (int i = 0; i < selectedItems.size(); i++) {
				pathArray.add(((MediaItem) selectedItems.get(i)).path);
			}
			// Share and delete both close this screen straight after handing the collected paths
			// on, then show a short toast.
			FileOperationUtils.send(pathArray, this);
			this.finish();
			Toast.makeText(this, R.string.media_transfered,
					Toast.LENGTH_SHORT).show();
		} else if (id == R.id.delete_layout) {
			ArrayList pathArray = new ArrayList();
			for (int i = 0; i < selectedItems.size(); i++) {
				pathArray.add(((MediaItem) selectedItems.get(i)).path);
			}
			FileOperationUtils.deleteFiles(pathArray, this);
			this.finish();
			Toast.makeText(this, R.string.media_detleted,
					Toast.LENGTH_SHORT).show();
		} else if (id == R.id.send_layout) {
			ArrayList pathArray = new ArrayList();
			for (int i = 0; i < selectedItems.size(); i++) {
				pathArray.add(((MediaItem) selectedItems.get(i)).path);
			}
			// The wildcard MIME type lets the picked paths be shared whatever their file types.
			ShareUtils.shareFiles(this, pathArray, "*/*");
		} else if (id == R.id.selectall_layout) {
			// The list is emptied before toggling, so selectAll appends each item only once. It
			// also means the "all" tab is always marked selected at this point.
			selectedItems.clear();
			selectAllLayout.setSelected(!selectAllLayout.isSelected());
			allLayout.setSelected(selectedItems.size() == 0 ? true : false);
			allLayout.setOnClickListener(this);
			if (selectAllLayout.isSelected()) {
				selectAll();
			} else {
				deselectAll();
			}
		} else if (id == R.id.all_layout) {
			// Resets to no picks: the "all" tab on, select-all off, and both the list and every
			// item's checked flag cleared.
			allLayout.setSelected(true);
			selectAllLayout.setSelected(false);
			selectedItems.clear();
			deselectAll();
		}
	}

	private void selectAll() {
		selectText
				.setText(getResources().getString(R.string.select_undo_all));
		for (MediaItem item : (ArrayList<MediaItem>) videoList) {
			item.setChecked(true);
			selectedItems.add(item);
		}

		adapter.refresh();
		countText.setText(selectedItems.size() + "/" + videoList.size());

	}

	private void deselectAll() {
		// Leaves the global select mode as well as unchecking every item.
		ScanState.selectMode = false;
		selectText
				.setText(getResources().getString(R.string.select_choose_all));
		emptyView.setVisibility(View.GONE);
		for (MediaItem item : (ArrayList<MediaItem>) videoList) {
			item.setChecked(false);
			selectedItems.remove(item);
		}

		adapter.refresh();
		countText.setText(selectedItems.size() + "/" + videoList.size());

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		clearSelection();
		unregisterReceiver(musicReceiver);
		// Together with the line above, this undoes the receiver and observer registrations from
		// initViews. unregisterReceiver throws if the receiver is not registered.
		getContentResolver().unregisterContentObserver(videoObserver);
		Iterator iterator = selectedItems.iterator();
		while (iterator.hasNext()) {
			MediaItem selectItem = (MediaItem) iterator.next();
			selectItem.checked = false;
		}

		selectedItems.clear();
		System.gc();
	}

}
