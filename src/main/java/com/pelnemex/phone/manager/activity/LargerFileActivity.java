/*
 * Finds files of 10485760 bytes or more and lets the user select them, share them, hand them to
 * copy or move operations, or pick a sort order. Two list sources are shown: a recursive scan of a
 * folder tree and a list built from the JSON array that ShareUtils.getLargeFileArray returns.
 * onCreate starts LargerFileLoadThread with a LargerFileLoadCallback, and onResume starts a
 * LargerFileScanRunnable thread when ScanState.pending is set. Selection lives in the static
 * selectedFiles list, and the static selectAllButton and selectAllText let other classes read or
 * update the select-all controls, while countText shows selected over total.
 */
package com.pelnemex.phone.manager.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnemex.phone.manager.R;
import com.pelnemex.phone.manager.bean.FileInfoNew;
import com.pelnemex.phone.manager.ui.RotateIcon;
import com.pelnemex.phone.manager.ui.SortDialog;
import com.pelnemex.phone.manager.adapter.LargeFileAdapter;
import com.pelnemex.phone.manager.callback.OnLoadListener;
import com.pelnemex.phone.manager.util.FileComparator;
import com.pelnemex.phone.manager.util.FileInfoHelper;
import com.pelnemex.phone.manager.util.FileOperationUtils;
import com.pelnemex.phone.manager.util.ScanState;
import com.pelnemex.phone.manager.util.ShareUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class LargerFileActivity extends Activity implements View.OnClickListener{

	ListView listView;
	public TextView countText;
	public View emptyView;
	RotateIcon loadingIcon;
	public RelativeLayout selectAllRow;
	ArrayList fileList = new ArrayList();
	/**
	 * Static, so it is shared across instances; cleared in clearSelection and again in onDestroy.
	 */
	public static ArrayList selectedFiles = new ArrayList();
	public static TextView selectAllText;
	private Map storageMap = ShareUtils.getStorageMap();

	View topBar;
	SortDialog sortDialog;
	Handler handler;
	
	private RelativeLayout backRow;
	private TextView titleLabel;
	private LinearLayout shareButton;
	private LinearLayout copyButton;
	private LinearLayout moveButton;
	private LinearLayout sortButton;
	public static LinearLayout selectAllButton;
	
	/**
	 * Set by startScan and cleared in onDestroy, so startScan must have run before destruction.
	 */
	ArrayList displayList = null;
	ArrayList tempList = new ArrayList();
	LargeFileAdapter fileAdapter;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_large_file);
        initViews();
    }
     
    private void createHandler() {
    	handler = new LargerFileHandler(this);
	}

	/**
	 * clearSelection runs first to drop a selection left in the static list, and the handler is
	 * made before the scan starts.
	 */
	private void initViews() {
    	clearSelection();
    	createHandler();
		topBar = findViewById(R.id.lay_top);
		topBar.setVisibility(View.VISIBLE);
		backRow = (RelativeLayout)findViewById(R.id.rl_back_lay);
		backRow.setOnClickListener(this);
		countText = (TextView)findViewById(R.id.tv_selected_count);
		titleLabel = (TextView)findViewById(R.id.tv_titlebar_text);
		titleLabel.setText(getResources().getString(R.string.title_large_file));
		selectAllRow = (RelativeLayout)findViewById(R.id.rl_home_lay);
		selectAllRow.setVisibility(View.VISIBLE);
		// Always true here, since clearSelection has just emptied selectedFiles.
		selectAllRow.setSelected(selectedFiles.size() == 0);
		selectAllRow.setOnClickListener(this);
		initBottomBar();
		startScan();
    }

    @Override
    protected void onResume() {
    	
    	super.onResume();
    	
    	if(ScanState.pending){
    		// The flag is reset before the thread starts, so later resumes do not scan again until
    		// it is set anew.
    		ScanState.pending = false;
    		new Thread(new LargerFileScanRunnable(this)).start();
		}
    }
    
    private void clearSelection(){
    	selectedFiles.clear();
    	if(fileList != null && fileList.size() != 0){
    		FileInfoNew fileInfo = null;
	    	for(int i = 0;i < fileList.size();i++){
	    		fileInfo = (FileInfoNew) fileList.get(i);
	    		fileInfo.setSelected(false);
	    	}
	    	if(fileAdapter != null){
	    		fileAdapter.notifyDataSetChanged();
	    	}    		
    	}
    }

    private void startScan() {
		if (fileList.size() != 0) {
			// When non-empty, displayList is the same object as fileList, so clearing one clears
			// the other.
			displayList = fileList;
		} else {
			displayList = new ArrayList();
		}
		
		startLoad(new LargerFileLoadCallback(this));
	}

	static ArrayList scanLargeFilesStatic(LargerFileActivity act, String path) {
		return act.scanLargeFiles(path);
	}

	// Collects files of at least 10 MB below the folder, recursing into subfolders
	private ArrayList scanLargeFiles(String folderPath) {
		ArrayList resultList = new ArrayList();

		FileInfoNew fileInfo;
		File folder = new File(folderPath);
		if (folder.canRead()) {
			File[] files = folder.listFiles(FileInfoHelper.getInstance().fileFilter);

			// listFiles returns null on an I/O error; the folder then contributes nothing.
			if (files == null) {
				return resultList;
			}

			SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm",Locale.getDefault());
			for (int i = 0; i < files.length; i++) {
				if (files[i].canRead()) {
					fileInfo = new FileInfoNew();
					fileInfo.displayName = files[i].getName();
					fileInfo.path = files[i].getPath();
					fileInfo.size = files[i].length();
					fileInfo.isDirectory = files[i].isDirectory();
					if (fileInfo.isDirectory) {
						String[] fileCount = files[i].list();
						try {
							fileInfo.childCount = fileCount.length;
						} catch (Exception e) {
							e.printStackTrace();
							fileInfo.childCount = 0;
						}
						// Only non-empty directories are descended into, and directories
						// themselves are never added to the result.
						if (fileInfo.childCount != 0) {
							ArrayList list = scanLargeFiles(fileInfo.getPath());
							if (list.size() != 0) {
								resultList.addAll(list);
							}
						}
					} else {
						// 10485760 is 10 × 1024 × 1024 bytes; smaller files are dropped without
						// filling type, category or dates.
						if (fileInfo.size >= 10485760L) {
							fileInfo.fileType = FileInfoHelper.getInstance() .getFileType(files[i]);
							fileInfo.category = FileInfoHelper.getInstance() .getCategory(files[i]);
							fileInfo.modifyDate = format.format(new Date( files[i].lastModified()));
							fileInfo.modifyTime = files[i].lastModified();
							resultList.add(fileInfo);
						}
					}
				}
			}

			// Each level sorts its own result by name after merging child results, so the caller
			// gets one list sorted across all depths.
			if (resultList != null && resultList.size() > 1) {
				FileComparator fcomparor = new FileComparator(FileComparator.BY_NAME);
				Collections.sort(resultList, fcomparor);
			}
		}
		return resultList;

	}

	/**
	 * Builds FileInfoNew items from ShareUtils.getLargeFileArray, keeping only entries whose
	 * "Size" is at least 10485760; a missing key throws JSONException.
	 */
	final void loadFromJson() throws JSONException {
		fileList.clear();
		ArrayList list = new ArrayList();
		FileInfoNew fileInfo;
		JSONObject temp = null;
		long size = 0;
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		JSONArray array = ShareUtils.getLargeFileArray();
		for (int i = 0; i < array.length(); i++) {
			temp = array.getJSONObject(i);
			size = temp.getLong("Size");
			if (size >= 10485760L) {
				fileInfo = new FileInfoNew();
				fileInfo.id = temp.getString("ID");
				fileInfo.displayName = temp.getString("ShowName");
				// "ModifyTime" is in seconds and is scaled to milliseconds for Date, e.g. 5
				// becomes 5000.
				fileInfo.modifyTime = 1000L * temp.getLong("ModifyTime");
				fileInfo.path = temp.getString("Path");

				String type = "." + temp.getString("Type");
				// The type is appended as an extension, e.g. ShowName "clip" with Type "mp4" gives
				// "clip.mp4".
				fileInfo.displayName = fileInfo.displayName + type;
				fileInfo.size = size;
				fileInfo.modifyDate = format.format(new Date( fileInfo.modifyTime));
				list.add(fileInfo);
			}
		}
		// fileList now points to a new object; any holder of the old reference keeps the list
		// cleared above.
		fileList = list;
	}

	private void startLoad(OnLoadListener listener) {
		new LargerFileLoadThread(this, listener).start();
	}

	/**
	 * Starts with the empty view hidden and the select-all button unselected, showing the unselect
	 * text.
	 */
	private void initBottomBar() {
		emptyView = findViewById(R.id.file_empty_layout);
		emptyView.setVisibility(View.GONE);
		sortButton = (LinearLayout)findViewById(R.id.tab_menu_one);
		sortButton.setOnClickListener(this);
		copyButton = (LinearLayout)findViewById(R.id.tab_menu_two);
		copyButton.setOnClickListener(this);
		moveButton = (LinearLayout)findViewById(R.id.tab_menu_three);
		moveButton.setOnClickListener(this);
		
		selectAllButton = (LinearLayout)findViewById(R.id.tab_menu_five);
		selectAllButton.setSelected(false);
		selectAllButton.setOnClickListener(this);
		selectAllText = (TextView) findViewById(R.id.tab_menu_tv_five);
		selectAllText.setText(getResources().getString(R.string.string_unselect_all));
		shareButton = (LinearLayout)findViewById(R.id.tab_menu_four);
		shareButton.setOnClickListener(this);
	}

	final void deleteSelected(){
		// The live static selectedFiles list is passed, not a copy of it.
		new LargerFileDeleteThread(this, handler, selectedFiles).start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back_lay:
			finish();
			break;
		case R.id.tab_menu_one:
			sortDialog = new SortDialog(this);	
			sortDialog.setListener(new LargerFileSortListener(this));
			sortDialog.show();
			break;
		case R.id.tab_menu_two:
			// Collects the selected paths, hands them to FileOperationUtils, then closes this
			// screen and shows a toast.
			ArrayList copyList = new ArrayList();
			for (int i = 0; i < selectedFiles.size(); i++) {
				FileInfoNew fileInfo = (FileInfoNew) selectedFiles.get(i);
				copyList.add(fileInfo.path);
			}
			FileOperationUtils.copyFiles(copyList, LargerFileActivity.this);
			finish();
			Toast.makeText(this,getResources().getString(R.string.tip_file_in_process_copy), Toast.LENGTH_SHORT).show();
			break;
		case R.id.tab_menu_three:
			ArrayList moveList = new ArrayList();
			for (int i = 0; i < selectedFiles.size(); i++) {
				FileInfoNew fileInfo = (FileInfoNew) selectedFiles.get(i);
				moveList.add(fileInfo.path);
			}
			FileOperationUtils.moveFiles(moveList, this);
			finish();
			Toast.makeText(this, getResources().getString(R.string.tip_file_in_process_cut), Toast.LENGTH_SHORT).show();
			break;
		case R.id.tab_menu_four:
			ArrayList shareList = new ArrayList();
			for (int i = 0; i < selectedFiles.size(); i++) {
				FileInfoNew fileInfo = (FileInfoNew) selectedFiles.get(i);
				shareList.add(fileInfo.path);
			}
			ShareUtils.shareFiles(this, shareList, "*/*");
			break;
		case R.id.tab_menu_five:
			selectedFiles.clear();
			selectAllButton.setSelected(!selectAllButton.isSelected());
			// The top row is kept opposite to the bottom select-all button.
			selectAllRow.setSelected(!selectAllButton.isSelected() ? true : false);
			if(selectAllButton.isSelected()){
				selectAll();
			}else{
				deselectAll();
			}			
			break;
		case R.id.rl_home_lay:
			// This row acts as deselect-all and resets both select-all controls.
			selectAllRow.setSelected(true);
			selectAllButton.setSelected(false);
			selectedFiles.clear();
			deselectAll();
			break;
		default:
			break;
		}
	}

	/**
	 * The caller has already cleared selectedFiles, so each item is added once; with 5 files the
	 * count reads "5/5".
	 */
	private void selectAll() {
		selectAllText.setText(getResources().getString(R.string.string_select_all));
		
		FileInfoNew fileInfo;
		for(int i = 0;i < fileList.size();i++){
			fileInfo = (FileInfoNew) fileList.get(i);
			fileInfo.setSelected(true);
			selectedFiles.add(fileInfo);
		}
		if(fileAdapter != null){
			fileAdapter.notifyDataSetChanged();
		}
		countText.setText(selectedFiles.size() + "/" + fileList.size());
	}

	/**
	 * Removes each listed item from the selection; with 5 files the count then reads "0/5".
	 */
	private void deselectAll() {
		selectAllText.setText(getResources().getString(R.string.string_unselect_all));
		emptyView.setVisibility(View.GONE);
		
		FileInfoNew fileInfo;
		for(int i = 0;i < fileList.size();i++){
			fileInfo = (FileInfoNew) fileList.get(i);
			fileInfo.setSelected(false);
			selectedFiles.remove(fileInfo);
		}
		if(fileAdapter != null){
			fileAdapter.notifyDataSetChanged();
		}
		countText.setText(selectedFiles.size() + "/" + fileList.size());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Deselects items while fileList still holds them, then empties every list, including the
		// static selection.
		clearSelection();
		fileList.clear();
		displayList.clear();
		selectedFiles.clear();
	}
	

}
