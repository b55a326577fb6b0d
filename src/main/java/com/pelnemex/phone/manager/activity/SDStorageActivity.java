/*
 * Browses one storage volume, starting from the first entry of the colon-separated
 * SECONDARY_STORAGE list in ShareUtils.storagePaths, and closes at once when that entry is empty.
 * loadFiles refills the single fileList that FileListAdapter shows, sorted by FileComparator with
 * sortType, and the back button climbs one path segment per press until the current directory is a
 * storage root, where it closes the activity. Copy and move turn the static selectedFiles into
 * path lists and swap the bottom toolbar for a confirm/cancel bar. Confirm runs FileOperationTask
 * on a new thread behind a modal progress dialog. handler, a StorageHandler bound to this
 * activity, is handed to the file-operation and storage dialogs.
 */
package com.pelnemex.phone.manager.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnemex.phone.manager.R;
import com.pelnemex.phone.manager.adapter.FileListAdapter;
import com.pelnemex.phone.manager.adapter.PathListAdapter;
import com.pelnemex.phone.manager.bean.FileInfoNew;
import com.pelnemex.phone.manager.util.FileComparator;
import com.pelnemex.phone.manager.util.FileInfoHelper;
import com.pelnemex.phone.manager.util.ShareUtils;
import com.pelnemex.common.StringUtils;
import com.pelnemex.phone.manager.ui.FileOperationDialog;
import com.pelnemex.phone.manager.ui.HomeDialog;
import com.pelnemex.phone.manager.ui.PathAdapterView;
import com.pelnemex.phone.manager.ui.RenameDialog;
import com.pelnemex.phone.manager.ui.SortDialog;
import com.pelnemex.phone.manager.ui.SortPopup;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * SD卡文件浏览
 * 
 */
public class SDStorageActivity extends Activity implements View.OnClickListener {
	private TextView titleText;
	private RelativeLayout backButton;
	private RelativeLayout storageButton;
	private LayoutInflater layoutInflater;
	private HomeDialog storageDialog;
	LinearLayout dialogAnchor;
	public View toolbarView;
	public PopupWindow pathPopup;
	/**
	 * Copy and move each set one flag and clear the other, so at most one is true. cancelSelection
	 * clears both. While either is set, the back button keeps selectedFiles across navigation.
	 */
	public boolean isCopyMode, isMoveMode;
	PathAdapterView storageAdapter;
	FileInfoNew tempFileInfo = new FileInfoNew();
	View selectionBar;
	private TextView pathText;
	public static boolean selectionActive = false;
	/**
	 * When true, loadFiles lists only the entries accepted by FileInfoHelper's fileFilter; when
	 * false it lists every entry.
	 */
	public static boolean useFileFilter = true;
	private Button confirmButton, cancelButton;
	/**
	 * Paths (strings), not FileInfoNew objects, captured from selectedFiles when copy or move is
	 * pressed; created in initSelectionViews, so they are null until initViews has run.
	 */
	List copyList, moveList;
	/**
	 * Directory currently listed. It is set by readStorageRoot and changed by the back button.
	 */
	String currentPath;
	FileOperationDialog fileOperationDialog;
	RenameDialog renameDialog;
	private LinearLayout createFolderLayout, copyLayout, moveLayout, shareLayout, selectAllLayout;
	private RelativeLayout menuButton;
	String lastPath;
	private TextView selectAllText;
	ProgressDialog progressDialog;
	SortDialog menuDialog;
	SortPopup sortDialog;
	int sortType = FileComparator.BY_NAME;
	/**
	 * The same instance is cleared and refilled by loadFiles and is the list given to the adapter,
	 * so notifyDataSetChanged is enough after a reload.
	 */
	ArrayList fileList = new ArrayList();
	ListView fileListView;
	FileListAdapter fileAdapter;
	/**
	 * Static, so the selection is shared by every instance of this activity and kept for the life
	 * of the process. It holds FileInfoNew objects from fileList.
	 */
	public static ArrayList selectedFiles = new ArrayList();
	Handler handler = new StorageHandler(this);

	/**
	 * Reloads currentPath with the current sortType and then redraws; the null check covers calls
	 * made before the adapter exists.
	 */
	final void refreshList() {
		loadFiles(currentPath, sortType);

		if (fileAdapter != null) {
			fileAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdstorage);
		// 获取当前SD卡路径
		readStorageRoot();
		// readStorageRoot may already have called finish() with currentPath still null; returning
		// here keeps initViews and loadFiles from running on that null path.
		if (isFinishing()) return;
		this.initViews();
	}

	/**
	 * Takes the first colon-separated entry, e.g. "/mnt/ext:/mnt/usb" gives currentPath
	 * "/mnt/ext".
	 */
	private void readStorageRoot() {
		String secondary_storage = ShareUtils.storagePaths.get("SECONDARY_STORAGE");
		if (StringUtils.isEmpty(secondary_storage)) {
			this.finish();
			return;
		}
		List<String> list = new ArrayList<String>();
		for(String str: secondary_storage.split(":")){
			list.add(str);
		}

		
		currentPath = list.get(0);
	}

	/**
	 * Empties the static selection first, then unmarks each entry; on an empty list it returns
	 * before notifying the adapter.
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
	 * Order matters: pathText must be found before updatePathLabel, and loadFiles runs before the
	 * adapter is built so the first draw already has entries. At this point fileList is still
	 * empty, so clearSelection only empties the static selection.
	 */
	private void initViews() {
		this.clearSelection();
		this.dialogAnchor = (LinearLayout) this.findViewById(R.id.dialog_anchor);
		this.toolbarView = this.findViewById(R.id.filelist_bottom_layout);
		this.layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		this.titleText = (TextView) this.findViewById(R.id.title_text);
		this.titleText.setText(this.getResources().getString(R.string.localfile_text2));
		this.backButton = (RelativeLayout) this.findViewById(R.id.back_button);
		this.backButton.setOnClickListener(this);

		this.storageButton = (RelativeLayout) this.findViewById(R.id.function_button);
		this.storageButton.setVisibility(View.VISIBLE);
		this.storageButton.setOnClickListener(this);
		this.pathText = (TextView) this.findViewById(R.id.path_text);

		this.loadFiles(currentPath, sortType);

		this.menuButton = (RelativeLayout) this.findViewById(R.id.menu_item);
		this.menuButton.setOnClickListener(this);

		this.fileListView = (ListView) this.findViewById(R.id.fileList);

		this.updatePathLabel(currentPath);
		this.fileAdapter = new FileListAdapter(this, fileList);
		this.fileListView.setAdapter(fileAdapter);
		fileListView.setOnItemClickListener(new ItemClickListener(this));
		fileListView.setOnItemLongClickListener(new ItemLongClickListener(this));
		this.initPathPopup();
		// 初始化底部工具栏
		this.initBottomViews();
		// 初始化复制/移动确认栏
		this.initSelectionViews();
		fileOperationDialog = new FileOperationDialog(this, handler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the foreground drops the selection and unmarks the entries.
		this.clearSelection();
	}

	private void initSelectionViews() {
		copyList = new ArrayList();
		moveList = new ArrayList();
		selectionBar = this.findViewById(R.id.filelist_selection_layout);
		confirmButton = (Button) this.findViewById(R.id.btn_confirm);
		confirmButton.setOnClickListener(this);
		cancelButton = (Button) this.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);
	}

	private void initBottomViews() {
		this.createFolderLayout = (LinearLayout) this.findViewById(R.id.create_folder_button);
		this.createFolderLayout.setOnClickListener(this);

		this.copyLayout = (LinearLayout) this.findViewById(R.id.copy_button);
		this.copyLayout.setOnClickListener(this);

		this.moveLayout = (LinearLayout) this.findViewById(R.id.move_button);
		this.moveLayout.setOnClickListener(this);

		this.selectAllLayout = (LinearLayout) this.findViewById(R.id.select_all_button);
		this.selectAllLayout.setOnClickListener(this);

		this.shareLayout = (LinearLayout) this.findViewById(R.id.share_button);
		this.shareLayout.setOnClickListener(this);
		this.selectAllText = (TextView) this.findViewById(R.id.sdcard_select_all_txt);
	}

	/**
	 * Builds a drop-down listing the storage roots from getStorageList. It ends up focusable and
	 * dismissed by outside touches, because the later setOutsideTouchable(true) overrides the
	 * earlier false. Clicks on a root go to SdPathItemClickListener with the same list.
	 */
	private void initPathPopup() {
		View view = layoutInflater.inflate(R.layout.menu_sort_hierarchy, null);
		this.pathPopup = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		this.pathPopup.setOutsideTouchable(false);
		ListView listView = (ListView) view.findViewById(R.id.sort_list);
		List list = this.getStorageList();
		PathListAdapter adapter = new PathListAdapter(this, list);
		listView.setAdapter(adapter);
		pathPopup.setFocusable(true);
		pathPopup.setBackgroundDrawable(getResources().getDrawable(R.color.menu_popw_bg));
		pathPopup.setOutsideTouchable(true);
		listView.setOnItemClickListener(new SdPathItemClickListener(this, list));
	}

	/**
	 * Each replace starts again from selectedPath, not from the previous result, so the label
	 * comes from the last of the three variables that is set. If none is set it stays "". Example:
	 * SECONDARY_STORAGE "/storage/ext:/storage/usb" and selectedPath "/storage/ext/DCIM" give
	 * "SECONDARY_STORAGE/DCIM". Only the first entry of SECONDARY_STORAGE is replaced.
	 */
	final void updatePathLabel(String selectedPath) {
		String path = "";
		Map<String, String> envMap = System.getenv();
		if (envMap.get("PHONE_STORAGE") != null) path = selectedPath.replace(envMap.get("PHONE_STORAGE"), "SDCARD");

		if (envMap.get("EXTERNAL_STORAGE") != null) {
			path = selectedPath.replace(envMap.get("EXTERNAL_STORAGE"), "EXTERNAL_STORAGE");
		}

		if (envMap.get("SECONDARY_STORAGE") != null) {
			String secondaryPath = envMap.get("SECONDARY_STORAGE");
			if (secondaryPath.contains(":")) {
				secondaryPath = secondaryPath.substring(0, secondaryPath.indexOf(":"));
			}
			path = selectedPath.replace(secondaryPath, "SECONDARY_STORAGE");
		}
		this.pathText.setText(path);
	}

	/**
	 * Returns a copy, so the popup's adapter does not share the storage list.
	 */
	private List getStorageList() {
		List list = new ArrayList();
		list.clear();
		list.addAll(ShareUtils.getStorageList());
		return list;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.back_button) {
			// The parent is the text before the last '/', e.g. "/storage/ext/DCIM" gives
			// "/storage/ext". A path with no '/' closes the activity.
			int index = currentPath.lastIndexOf("/");
			if (index < 0) {
				this.finish();
				return;
			}

			String selectedPath = currentPath.substring(0, index);

			// If the current directory equals a storage root named by PHONE_STORAGE,
			// EXTERNAL_STORAGE or the first SECONDARY_STORAGE entry, back closes the activity
			// instead of climbing above the volume.
			Map<String, String> envMap = System.getenv();
			if (envMap.get("PHONE_STORAGE") != null && envMap.get("PHONE_STORAGE").equals(currentPath)) {
				this.finish();
				return;
			}

			if (envMap.get("EXTERNAL_STORAGE") != null && envMap.get("EXTERNAL_STORAGE").equals(currentPath)) {
				this.finish();
				return;
			}

			if (envMap.get("SECONDARY_STORAGE") != null) {
				String secondaryPath = envMap.get("SECONDARY_STORAGE");
				if (secondaryPath.contains(":")) {
					secondaryPath = secondaryPath.substring(0, secondaryPath.indexOf(":"));
				}
				if (secondaryPath.equals(currentPath)) {
					this.finish();
					return;
				}
			}
			this.currentPath = selectedPath;
			this.updatePathLabel(currentPath);
			if (!isCopyMode && !isMoveMode) selectedFiles.clear();

			// Leaving a directory hides the toolbar used for acting on its selection.
			if (this.toolbarView.getVisibility() == View.VISIBLE) {
				this.toolbarView.setVisibility(View.GONE);
			}

			loadFiles(currentPath, sortType);
			fileAdapter.notifyDataSetChanged();
			return;
		}
		if (id == R.id.menu_item) {
			if (this.pathPopup == null) {
				return;
			}
			if (this.pathPopup.isShowing()) {
				this.pathPopup.dismiss();
			} else {
				view.setFocusable(true);
				this.pathPopup.showAsDropDown(view);
			}
			return;
		}
		if (id == R.id.function_button) {
			// The storage dialog is created once, on first use, and reused.
			if (this.storageDialog == null) {
				storageDialog = new HomeDialog(this, dialogAnchor, handler);
			}

			this.storageDialog.show();
		} else if (id == R.id.create_folder_button) {
			// A new dialog is built on every press; FolderCreateCallback receives its result.
			menuDialog = new SortDialog(this);
			menuDialog.setListener(new FolderCreateCallback(this));
			menuDialog.show();
		} else if (id == R.id.copy_button) {
			// Switches to the confirm/cancel bar. Both path lists are cleared so that only
			// copyList holds the selected paths.
			this.toolbarView.setVisibility(View.GONE);
			this.selectionBar.setVisibility(View.VISIBLE);
			isCopyMode = true;
			isMoveMode = false;
			copyList.clear();
			moveList.clear();
			Iterator iterator = selectedFiles.iterator();
			while (iterator.hasNext()) {
				FileInfoNew info = (FileInfoNew) iterator.next();
				copyList.add(info.getFilePath());
			}
		} else if (id == R.id.move_button) {
			// Same as copy, but only moveList is filled.
			this.toolbarView.setVisibility(View.GONE);
			this.selectionBar.setVisibility(View.VISIBLE);
			isCopyMode = false;
			isMoveMode = true;
			copyList.clear();
			moveList.clear();
			Iterator iterator = selectedFiles.iterator();
			while (iterator.hasNext()) {
				FileInfoNew info = (FileInfoNew) iterator.next();
				moveList.add(info.getFilePath());
			}
		} else if (id == R.id.share_button) {
			ArrayList shareFiles = new ArrayList();
			for (int i = 0; i < selectedFiles.size(); i++) {
				shareFiles.add(((FileInfoNew) selectedFiles.get(i)).filePath);
			}

			// Sends the selected paths with a wildcard MIME type, so any file kind is accepted.
			ShareUtils.shareFiles(this, shareFiles, "*/*");
		} else if (id == R.id.select_all_button) {
			// The layout's selected state is the toggle. selectedFiles is emptied first, so
			// turning it on rebuilds the selection from every entry in the current directory.
			// Turning it off also hides the toolbar and restores the select-all label.
			selectedFiles.clear();
			selectAllLayout.setSelected(!selectAllLayout.isSelected());
			if (selectAllLayout.isSelected()) {
				selectAllText.setText(this.getResources().getString(R.string.rename_not_title));
				for (Iterator iterator = this.fileList.iterator(); iterator.hasNext();) {
					FileInfoNew fileInfo = (FileInfoNew) iterator.next();
					fileInfo.setSelected(true);
					selectedFiles.add(fileInfo);
				}

			} else {
				selectAllText.setText(this.getResources().getString(R.string.select_all_text));
				this.toolbarView.setVisibility(View.GONE);
				for (Iterator iterator = this.fileList.iterator(); iterator.hasNext();) {
					FileInfoNew fileInfo = (FileInfoNew) iterator.next();
					fileInfo.setSelected(false);
					selectedFiles.remove(fileInfo);
				}
			}
			fileAdapter.refreshSelection();
		} else if (id == R.id.btn_confirm) {
			// The progress dialog is built once and cannot be dismissed by back or an outside
			// touch while the worker thread runs FileOperationTask.
			if (this.progressDialog == null) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
			}
			progressDialog.show();
			new Thread(new FileOperationTask(this)).start();
			return;
		}
		if (id == R.id.btn_cancel) {
			this.cancelSelection();
			return;
		}
	}

	/**
	 * Leaves copy or move mode: hides the confirm bar, drops the selection and reloads the
	 * directory so the marks disappear.
	 */
	final void cancelSelection() {
		this.selectionBar.setVisibility(View.GONE);
		isCopyMode = false;
		isMoveMode = false;
		selectedFiles.clear();
		Iterator iterator = this.fileList.iterator();
		while (iterator.hasNext()) {
			FileInfoNew info = (FileInfoNew) iterator.next();
			info.setSelected(false);
		}

		this.refreshList();
	}

	/**
	 * fileList is cleared even when the directory can't be read, so an unreadable directory shows
	 * an empty list plus a toast.
	 */
	public void loadFiles(String selectedPath, int sortByType) {
		Log.e("selectedPath", selectedPath);
		File[] files;
		FileInfoNew fileInfo;
		File file = new File(selectedPath);
		fileList.clear();
		if (file.canRead()) {
			if (useFileFilter) {
				files = file.listFiles(FileInfoHelper.getInstance().fileFilter);
			} else {
				files = file.listFiles();
			}
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					// Unreadable children are skipped, so they never appear or get sorted.
					if (!files[i].canRead()) continue;

					fileInfo = new FileInfoNew();
					fileInfo.fileType = FileInfoHelper.getInstance().getFileType(files[i]);
					fileInfo.category = FileInfoHelper.getInstance().getCategory(files[i]);
					fileInfo.fileName = files[i].getName();
					fileInfo.filePath = files[i].getPath();
					// The fields are filled as follows: selected holds the directory flag,
					// sortOrder the child count, mimeType the formatted modification time and
					// fileSize the lastModified value.
					fileInfo.selected = files[i].isDirectory();
					if (fileInfo.selected) {
						// list() returns null when the children can't be read; children.length
						// then throws and the catch sets the count to 0.
						String children[] = files[i].list();
						try {
							fileInfo.sortOrder = children.length;
						} catch (Exception e) {
							e.printStackTrace();
							fileInfo.sortOrder = 0;
						}
					}
					// Formats lastModified as year/month/day hour:minute in the default locale,
					// using a new formatter for each file.
					fileInfo.mimeType = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(new Date(files[i].lastModified()));

					fileInfo.fileSize = files[i].lastModified();
					// FileComparator reads these, as the other two browsers fill them.
					fileInfo.isDirectory = fileInfo.selected;
					fileInfo.modifyTime = fileInfo.fileSize;
					fileInfo.size = files[i].length();

					fileList.add(fileInfo);
				}
			}

			// Sorting is skipped for zero or one entry, where there is nothing to order.
			if (fileList != null && fileList.size() > 1) {
				FileComparator fileComparator = new FileComparator(sortByType);
				Collections.sort(fileList, fileComparator);
			}
		} else {
			// Reached only when the directory itself can't be read; fileList is already empty.
			Toast.makeText(SDStorageActivity.this, "\ufffd\ufffd\u0221\ufffd\ufffd\ufffd\u013c\ufffd\ufffd\ufffd\u0228\ufffd\u07b2\ufffd\ufffd\ufffd", 2000).show();
		}
	}
}
