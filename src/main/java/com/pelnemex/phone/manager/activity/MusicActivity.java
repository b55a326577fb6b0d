/*
 * Shows the songs held in the shared MediaManager and lets the user select them to set as
 * ringtones, delete, share or sort. selectedSongs and the select-all views are static, so other
 * classes share them and the selection outlives an instance; clearSelection empties it in onCreate
 * and onDestroy. Content observers on both audio media URIs, a data-load broadcast receiver and
 * the scan thread all work through uiHandler or this activity. The list is built at once only if
 * the library already has music; otherwise showSongList, which is public, builds it later.
 * onResume reloads on a background thread when ScanState.needReload is set.
 */
package com.pelnemex.phone.manager.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnemex.phonemanager.GlobalApplication;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phone.manager.adapter.MusicListAdapter;
import com.pelnemex.phone.manager.bean.MediaManager;
import com.pelnemex.phone.manager.bean.MusicInfo;
import com.pelnemex.phone.manager.broadcast.DataLoadReceiver;
import com.pelnemex.phone.manager.observer.MediaStoreObserver;
import com.pelnemex.phone.manager.util.FileOperationUtils;
import com.pelnemex.phone.manager.util.IntentActions;
import com.pelnemex.phone.manager.util.ScanState;
import com.pelnemex.phone.manager.util.ShareUtils;
import com.pelnemex.phone.manager.ui.SortDialog;

import java.util.ArrayList;

public class MusicActivity extends Activity implements OnClickListener {
	private RelativeLayout titleBar;
	private TextView titleText;
	public TextView countText;

	public RelativeLayout allSongsRow;

	ListView songList;
	MusicListAdapter songAdapter;

	ArrayList songs;
	MediaManager songLibrary;
	private View emptyLayout; 
	
	public View emptyView;
	
	private DataLoadReceiver loadReceiver;
	
	private LinearLayout sortButton;
	/**
	 * Static view references for classes outside this activity; assigned only in
	 * initBottomButtons.
	 */
	public static LinearLayout selectAllButton;
	public static TextView selectAllText;
	private LinearLayout ringtoneButton;
	private LinearLayout deleteSelected;
	private LinearLayout sendSelected;

	/**
	 * Static, so it outlives the activity; each entry is a MusicInfo and the order is the order of
	 * selection.
	 */
	public static ArrayList selectedSongs = new ArrayList();
	ArrayList pendingSongs = new ArrayList();

	SortDialog menuDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.music_activity_layout);

		initTitleAndReceiver();
	}

	/**
	 * Created when the instance is constructed, before onCreate, and passed to both observers and
	 * the scan thread.
	 */
	Handler uiHandler = new MusicHandler(this);
	private MediaStoreObserver externalObserver, internalObserver;

	private void initTitleAndReceiver() { 
		// songs is still null here, so this call only empties the shared selection.
		clearSelection();
		
		titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		titleBar.setOnClickListener(this);
		
		titleText = (TextView) findViewById(R.id.titleTextView);
		titleText.setText(getResources().getString(R.string.music));
		
		countText = (TextView) findViewById(R.id.menu_info_text);
		// Format is selected/total; it stays "0/0" until the list is shown.
		countText.setText("0/0");
		
		ContentResolver resolver = getContentResolver();
		
		externalObserver = new MediaStoreObserver(uiHandler);
		// Watches both external and internal audio, including descendant URIs, and posts to
		// uiHandler until onDestroy unregisters both observers.
		resolver.registerContentObserver(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					true, externalObserver);
		internalObserver = new MediaStoreObserver(uiHandler);
		resolver.registerContentObserver(
					MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
					true, internalObserver);
		songLibrary = GlobalApplication.getInstance().getAppData();

		// With no music yet, the list, its bottom buttons and allSongsRow stay unset until
		// showSongList runs.
		if (songLibrary.hasMusic()) {
			showSongList();
		}
		
		// Unregistered in onDestroy.
		loadReceiver = new DataLoadReceiver(this);
		IntentFilter filter = new IntentFilter(IntentActions.dataLoadAction);
		registerReceiver(loadReceiver, filter);
	}

	final void scanSongs() {
		// The scan thread gets the handler and the shared selection list.
		Thread scanThread = new MusicScanThread(this, uiHandler, selectedSongs);

		scanThread.start();
	}

	/**
	 * Called only from showSongList, so these buttons stay null until the list is shown. The view
	 * with id ringtone_sender opens sorting, and music_share_button sets ringtones.
	 */
	private void initBottomButtons() {
		
		sortButton = (LinearLayout) findViewById(R.id.ringtone_sender);
		sortButton.setOnClickListener(this);
		
		ringtoneButton = (LinearLayout) findViewById(R.id.music_share_button);
		ringtoneButton.setOnClickListener(this);
		
		deleteSelected = (LinearLayout) findViewById(R.id.music_delete_button);
		deleteSelected.setOnClickListener(this);
		
		selectAllButton = (LinearLayout) findViewById(R.id.music_select_all_button);
		selectAllButton.setSelected(false);
		selectAllButton.setOnClickListener(this);
		selectAllText = (TextView) findViewById(R.id.select_all_text);
		selectAllText.setText(getResources().getString(R.string.action_select_all));
		
		sendSelected = (LinearLayout) findViewById(R.id.music_media_sender);
		sendSelected.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		com.c.a.f.b(this);
		
		// The empty layout is shown while the reload runs; the flag is cleared so each request
		// triggers one reload.
		if (ScanState.needReload) {
			findViewById(R.id.empty).setVisibility(View.VISIBLE);
			reloadSongs();
			ScanState.needReload = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.c.a.f.a(this);
	}

	/**
	 * Finds the views again, hides both empty layouts and marks allSongsRow selected when nothing
	 * is selected. It then builds a new adapter over the library's list and wires the bottom
	 * buttons; 3 of 40 songs selected shows "3/40".
	 */
	public void showSongList() {
		titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		titleBar.setOnClickListener(this);
		
		countText = (TextView) findViewById(R.id.menu_info_text);
		titleText = (TextView) findViewById(R.id.titleTextView);
		titleText.setText(getResources().getString(R.string.music));
		
		emptyLayout = findViewById(R.id.empty);
		emptyLayout.setVisibility(View.GONE);

		emptyView = findViewById(R.id.empty_view);

		emptyView.setVisibility(View.GONE);

		allSongsRow = (RelativeLayout) findViewById(R.id.sort_bar);
		allSongsRow.setVisibility(View.VISIBLE);
		allSongsRow.setSelected(selectedSongs.size() == 0);
		allSongsRow.setOnClickListener(this);

		songList = (ListView) findViewById(R.id.song_list);
		songs = songLibrary.getMusicList();

		songAdapter = new MusicListAdapter(this, songs);
		countText.setText(selectedSongs.size() + "/" + songs.size());
		songList.setAdapter(songAdapter);
		songList.setOnItemClickListener(new MusicItemClickListener(this));
		initBottomButtons();
	}

	/**
	 * Runs MusicReloadRunnable with this activity on a new thread.
	 */
	private void reloadSongs() {
		new Thread(new MusicReloadRunnable(this)).start();
	}
	
	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		if (id == R.id.title_bar) {
			finish();
		} else if (id == R.id.ringtone_sender) {
			menuDialog = new SortDialog(MusicActivity.this);
			menuDialog.setListener(new MusicSortListener(this));
			menuDialog.show();
		} else if (id == R.id.music_share_button) {
			
			// Paths follow selection order; with nothing selected, an empty list is passed.
			ArrayList paths = new ArrayList();
			for (int i = 0; i < selectedSongs.size(); i++) {
				MusicInfo item = (MusicInfo) selectedSongs
						.get(i);
				paths.add(item.path);
			}
			FileOperationUtils.setRingtone(paths, MusicActivity.this);
			finish();
			Toast.makeText(MusicActivity.this, R.string.set_ring_succeed,
					Toast.LENGTH_SHORT).show();
		} else if (id == R.id.music_delete_button) {
			ArrayList pathss = new ArrayList();
			for (int i = 0; i < MusicActivity.selectedSongs.size(); i++) {
				MusicInfo item = (MusicInfo) MusicActivity.selectedSongs
						.get(i);
				pathss.add(item.path);
			}
			// Deletes by path in selection order, then closes the screen.
			FileOperationUtils.deleteFiles(pathss, MusicActivity.this);
			finish();
			Toast.makeText(
					MusicActivity.this,
					R.string.delete_succeed,
					Toast.LENGTH_SHORT).show();
		} else if (id == R.id.music_media_sender) {
			ArrayList fileNames = new ArrayList();

			for (int i = 0; i < selectedSongs.size(); i++) {
				fileNames.add((((MusicInfo) selectedSongs.get(i)).path));
			}

			ShareUtils.shareFiles(this, fileNames, "*/*");
		} else if (id == R.id.music_select_all_button) {
			// The selection is emptied first, so select-all adds each song exactly once;
			// allSongsRow takes the opposite state to the button.
			selectedSongs.clear();
			selectAllButton.setSelected(!selectAllButton.isSelected());
			allSongsRow.setSelected(!selectAllButton.isSelected() ? true : false);
			
			if (selectAllButton.isSelected()) {
				selectAllSongs();
			} else {
				deselectAllSongs();
			}
		} else if (id == R.id.sort_bar) {
			allSongsRow.setSelected(true);
			selectAllButton.setSelected(false);
			selectedSongs.clear();
			deselectAllSongs();
		}
	}

	/**
	 * Checks every song and adds it, so the count then reads total/total, such as "40/40".
	 */
	private void selectAllSongs() {
		selectAllText.setText(getResources().getString(R.string.action_cancel_select_all));
		for (MusicInfo item : (ArrayList<MusicInfo>) songs) {
			item.setChecked(true);
			selectedSongs.add(item);
		}
		songAdapter.refreshSelection();
		countText.setText(selectedSongs.size() + "/" + songs.size());
	}
	
	private void deselectAllSongs() {
		selectAllText.setText(getResources().getString(R.string.action_select_all));
		emptyView.setVisibility(View.GONE);
		for (MusicInfo item : (ArrayList<MusicInfo>) songs) {
			item.setChecked(false);
			selectedSongs.remove(item);
		}
		songAdapter.refreshSelection();
		countText.setText(selectedSongs.size() + "/" + songs.size());
	}

	/**
	 * Always empties the shared selection; song flags and the adapter are touched only when they
	 * exist.
	 */
	private void clearSelection() {
		selectedSongs.clear();
		if (songs == null || songs.size() == 0) {
			return;
		}
		for (int i = 0; i < songs.size(); i++) {
			((MusicInfo) songs.get(i)).setChecked(false);
		}
		if (songAdapter != null) {
			Log.e("musicdebug", "musicAdapter != null");
			songAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		 
		super.onDestroy();
		// Keeps the static selection from carrying into the next instance.
		clearSelection();
		unregisterReceiver(loadReceiver);
		// Paired with the two registerContentObserver calls made when the screen is set up.
		getContentResolver().unregisterContentObserver(externalObserver);
		getContentResolver().unregisterContentObserver(internalObserver);
	}
}
