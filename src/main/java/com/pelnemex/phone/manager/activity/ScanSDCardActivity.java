/*
 * Lists files found by a storage scan and lets the user select some of them and copy, move or
 * share them. On create it shows a rotating loading view, registers a MediaStoreObserver on the
 * media-store file tables and starts MediaScanTask on a new thread. onResume starts FileScanTask
 * when ScanState.needRescan is set. The selection lives in the static selectedFiles, and countText
 * shows it as "selected/total". allButton and the select-all toggle are kept in opposite states.
 * Copy and move hand the selected paths to FileOperationUtils and then close the activity.
 */
package com.pelnemex.phone.manager.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnemex.phone.manager.R;
import com.pelnemex.phone.manager.adapter.ScanResultAdapter;
import com.pelnemex.phone.manager.bean.FileInfoNew;
import com.pelnemex.phone.manager.observer.MediaStoreObserver;
import com.pelnemex.phone.manager.util.FileOperationUtils;
import com.pelnemex.phone.manager.util.ScanState;
import com.pelnemex.phone.manager.util.ShareUtils;
import com.pelnemex.phone.manager.ui.RotateIcon;
import com.pelnemex.phone.manager.ui.SortDialog;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 扫描sd卡
 * 
 */
public class ScanSDCardActivity extends Activity implements View.OnClickListener {
	private TextView titleText;
	private RelativeLayout backButton;
	/**
	 * Its selected state is the inverse of the select-all toggle, and pressing it clears every
	 * selection.
	 */
	public RelativeLayout allButton;

	/**
	 * Static fields, so they refer to the views of the most recently created instance.
	 */
	public static LinearLayout selectAllLayout;
	private LinearLayout createFolderLayout, copyLayout, moveLayout, shareLayout;
	RotateIcon loadingIcon;
	// 全选text
	public static TextView selectAllText;

	ListView fileListView;
	ScanResultAdapter fileAdapter;
	/**
	 * Static and shared by every instance; holds FileInfoNew objects from fileList.
	 */
	public static ArrayList selectedFiles = new ArrayList();

	/**
	 * Bound to the main looper, so its messages are handled on the UI thread whichever thread
	 * sends them.
	 */
	Handler handler = new ScanHandler(this, Looper.getMainLooper());
	/**
	 * The same instance is registered in registerObservers and unregistered in onDestroy.
	 */
	private final MediaStoreObserver filesObserver = new MediaStoreObserver(handler);

	ArrayList fileList = new ArrayList();
	ArrayList scannedFiles = new ArrayList();
	public View bottomBar;
	View loadingView;

	SortDialog menuDialog;
	public TextView countText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.scan_sdcard);

		this.initViews();
	}

	private void initViews() {
		this.clearSelection();

		this.backButton = (RelativeLayout) this.findViewById(R.id.back_button);
		this.backButton.setOnClickListener(this);

		// 已选择数量
		this.countText = (TextView) this.findViewById(R.id.function_text);
		// Format is selected/total; nothing is known before the scan, hence "0/0".
		this.countText.setText("0/0");
		this.titleText = (TextView) this.findViewById(R.id.title_text);
		this.titleText.setText(this.getResources().getString(R.string.local_show_text));

		this.allButton = (RelativeLayout) this.findViewById(R.id.function_button);
		this.allButton.setVisibility(View.VISIBLE);
		// Starts selected when nothing is selected, matching the select-all toggle being off.
		this.allButton.setSelected(selectedFiles.size() == 0);
		this.allButton.setOnClickListener(this);

		this.initBottomBar();

		this.loadingView = this.findViewById(R.id.loading_layout);
		this.loadingView.setVisibility(View.VISIBLE);
		registerObservers();
		this.loadingIcon = (RotateIcon) this.findViewById(R.id.rotate_icon);
		this.loadingIcon.startRotate();
	}

	@SuppressLint("NewApi")
	private void registerObservers() {
		// MediaStore.Files exists only from API 11, hence the version check and the lint
		// suppression. Both the external and internal volumes are watched, including descendants.
		// The media scan thread starts on every API level. onDestroy unregisters the observer.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			ContentResolver cr = getContentResolver();
			cr.registerContentObserver(MediaStore.Files.getContentUri("external"), true, filesObserver);
			cr.registerContentObserver(MediaStore.Files.getContentUri("internal"), true, filesObserver);
		}
		new Thread(new MediaScanTask(this)).start();
	}

	/**
	 * Its only caller is onResume.
	 */
	private void startScan() {
		new Thread(new FileScanTask(this)).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(filesObserver);
		this.clearSelection();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The flag is cleared before the scan starts, so one request triggers one scan.
		if (ScanState.needRescan) {
			ScanState.needRescan = false;
			this.startScan();
		}
	}

	/**
	 * Empties the static selection and unmarks each entry; with no entries yet it returns before
	 * touching the adapter.
	 */
	private void clearSelection() {
		selectedFiles.clear();

		if (fileList == null || fileList.size() == 0) return;

		for (int i = 0; i < fileList.size(); i++) {
			FileInfoNew fileInfo = (FileInfoNew) fileList.get(i);
			fileInfo.setSelected(false);
		}

		if (fileAdapter != null) {
			fileAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The action bar starts hidden, and the select-all toggle starts off with its label reset.
	 */
	private void initBottomBar() {
		this.bottomBar = this.findViewById(R.id.scan_bottom_layout);
		this.bottomBar.setVisibility(View.GONE);

		createFolderLayout = (LinearLayout) this.findViewById(R.id.create_folder_button);
		createFolderLayout.setOnClickListener(this);
		copyLayout = (LinearLayout) this.findViewById(R.id.copy_button);
		copyLayout.setOnClickListener(this);
		moveLayout = (LinearLayout) this.findViewById(R.id.move_button);
		moveLayout.setOnClickListener(this);
		selectAllLayout = (LinearLayout) this.findViewById(R.id.select_all_button);
		selectAllLayout.setSelected(false);
		selectAllLayout.setOnClickListener(this);

		selectAllText = (TextView) this.findViewById(R.id.sdcard_select_all_txt);
		selectAllText.setText(this.getResources().getString(R.string.select_all_text));
		shareLayout = (LinearLayout) this.findViewById(R.id.share_button);
		shareLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.back_button) {
			this.finish();
		} else if (id == R.id.select_all_button) {
			// The selection is rebuilt from scratch on each toggle. allButton is set to the
			// opposite of the new toggle state.
			selectedFiles.clear();

			selectAllLayout.setSelected(!selectAllLayout.isSelected());
			allButton.setSelected(!selectAllLayout.isSelected());
			if (selectAllLayout.isSelected()) {
				this.selectAll();
			} else {
				this.deselectAll();
			}
		} else if (id == R.id.share_button) {
			ArrayList shareFiles = new ArrayList();
			for (int i = 0; i < selectedFiles.size(); i++) {
				FileInfoNew info = (FileInfoNew) selectedFiles.get(i);
				Log.e("selectInfo.get(i).path", info.filePath);
				shareFiles.add(info.filePath);
			}

			ShareUtils.shareFiles(this, shareFiles, "*/*");
		} else if (id == R.id.copy_button) {
			// Collects the selected paths and passes them to FileOperationUtils. finish() only
			// requests closing, so the toast after it still appears.
			ArrayList copyFiles = new ArrayList();
			for (int i = 0; i < selectedFiles.size(); i++) {
				copyFiles.add(((FileInfoNew) selectedFiles.get(i)).filePath);
			}
			FileOperationUtils.copyFiles(copyFiles, this);
			this.finish();
			Toast.makeText(this, this.getResources().getString(R.string.copy_file_text), Toast.LENGTH_SHORT).show();
		} else if (id == R.id.move_button) {
			ArrayList moveFiles = new ArrayList();
			for (int i = 0; i < selectedFiles.size(); i++) {
				moveFiles.add(((FileInfoNew) selectedFiles.get(i)).filePath);
			}
			// Same flow as copy, using moveFiles and the move message.
			FileOperationUtils.moveFiles(moveFiles, this);
			this.finish();
			Toast.makeText(this, this.getResources().getString(R.string.move_file_text), Toast.LENGTH_SHORT).show();
		} else if (id == R.id.create_folder_button) {
			menuDialog = new SortDialog(this);
			menuDialog.setListener(new MenuItemCallback(this));
			menuDialog.show();
		} else if (id == R.id.function_button) {
			// Marks allButton, resets the select-all toggle and drops every selection.
			this.allButton.setSelected(true);
			selectAllLayout.setSelected(false);
			selectedFiles.clear();
			this.deselectAll();
		}
	}

	/**
	 * 全部选中
	 */
	private void selectAll() {
		// Adds every listed entry, so with 5 scanned files the count reads "5/5".
		selectAllText.setText(this.getResources().getString(R.string.rename_not_title));
		for (Iterator iterator = fileList.iterator(); iterator.hasNext();) {
			FileInfoNew fileInfo = (FileInfoNew) iterator.next();
			fileInfo.setSelected(true);
			selectedFiles.add(fileInfo);
		}
		// There is no adapter before the first scan has finished.
		if (fileAdapter != null) fileAdapter.refreshSelection();

		countText.setText(selectedFiles.size() + "/" + fileList.size());
	}

	/**
	 * 全不选
	 */
	private void deselectAll() {
		// Hides the action bar and unmarks each entry, so with 5 files the count reads "0/5". The
		// null check covers a press before the first scan has built the adapter.
		selectAllText.setText(this.getResources().getString(R.string.select_all_text));
		this.bottomBar.setVisibility(View.GONE);
		for (Iterator iterator = fileList.iterator(); iterator.hasNext();) {
			FileInfoNew fileInfo = (FileInfoNew) iterator.next();
			fileInfo.setSelected(false);
			selectedFiles.remove(fileInfo);
		}
		if (fileAdapter != null) fileAdapter.refreshSelection();
		countText.setText(selectedFiles.size() + "/" + fileList.size());
	}
}
