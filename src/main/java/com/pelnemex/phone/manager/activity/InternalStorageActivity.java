/*
 * Shows the readable entries of one folder as FileInfoNew items and lets the user go up, select
 * entries and stage them for copy or cut, then runs a PasteTask on its own thread behind a
 * progress dialog. loadFiles clears and refills fileList in place, and each refresh or back step
 * then calls notifyDataSetChanged on the adapter that wraps that same list. Selection is kept in
 * the static checkedFiles list, while copyFlag or cutFlag together with copyList or cutList hold
 * the staged operation. Paths can also arrive already staged through the "cutpath" and "copypath"
 * intent extras, which are applied only after initViews has created the lists.
 */
package com.pelnemex.phone.manager.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnemex.assistant.util.StorageUtil;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phone.manager.bean.FileInfoNew;
import com.pelnemex.phone.manager.adapter.InternalFileListAdapter;
import com.pelnemex.phone.manager.adapter.PathListAdapter;
import com.pelnemex.phone.manager.util.FileComparator;
import com.pelnemex.phone.manager.util.FileInfoHelper;
import com.pelnemex.phone.manager.util.ShareUtils;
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
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Browses one folder at a time, starting at StorageUtil.storageRoot. It lists the readable entries
 * and keeps a pending cut or copy path list until paste or cancel.
 */
public class InternalStorageActivity extends Activity implements View.OnClickListener{
	
	LinearLayout listContainer;
	ListView listView;
	private LayoutInflater inflater;
	public PopupWindow pathPopup;
	public View emptyView;
	View rootView;
	/**
	 * Folder now listed; the back button cuts it at its last "/" and reloads it.
	 */
	String currentPath = StorageUtil.storageRoot;
	SortPopup menuDialog;
	FileOperationDialog fileOperationDialog;
	FileInfoNew fileInfo = new FileInfoNew();
	ProgressDialog progressDialog;
	RenameDialog renameDialog;
	SortDialog newFolderDialog;
	/**
	 * Handed to FileComparator by every loadFiles call from refreshList and from back navigation.
	 */
	int sortType = FileComparator.BY_NAME;
	InternalFileListAdapter fileAdapter;
    /**
     * Shared by reference with fileAdapter, so loadFiles must clear and refill this object rather
     * than assign a new list.
     */
    ArrayList fileList = new ArrayList();
    /**
     * Static, so it outlives this instance; clearSelection empties it on create and on restart.
     */
    public static  ArrayList checkedFiles = new ArrayList();
    
    public  static boolean cutMode ;
    /**
     * When true, loadFiles lists only what FileInfoHelper's fileFilter accepts; when false it
     * lists every child.
     */
    public static boolean filterEnabled  = true;
    /**
     * Both stay null until initLists runs inside initViews.
     */
    List copyList,cutList;
    /**
     * At most one is true after any shown setter; while either is set, going back keeps
     * checkedFiles.
     */
    public boolean copyFlag,cutFlag;
    View actionBar;
    private Button pasteButton;
	private Button cancelButton;
	private TextView pathText;
	PathAdapterView pathAdapter;
	
	//Title
	private TextView titleText;
	private RelativeLayout backButton,homeButton;
	private HomeDialog homeDialog;
	
	//Operate
	private LinearLayout newFolderButton;
	private LinearLayout copyButton;
	private LinearLayout moveButton;
	private LinearLayout shareButton;
	private LinearLayout selectAllButton;
	private TextView selectAllText;

	String currentLabel;
	private RelativeLayout pathButton;

    Handler handler = new InternalStorageHandler(this);
    
    /**
     * Shows the paste/cancel bar and replaces any staged copy with the given cut paths; copyList
     * and cutList must already exist.
     */
    private void setCutMode(ArrayList pathList){
		emptyView.setVisibility(View.GONE);
		actionBar.setVisibility(View.VISIBLE);
		
		copyFlag = false;
		cutFlag = true;
		copyList.clear();
		cutList.clear();
		cutList.addAll(pathList);
	}
	
	/**
	 * Mirror of setCutMode: stages the given paths for copying and drops any staged cut.
	 */
	private void setCopyMode(ArrayList pathList) {
		emptyView.setVisibility(View.GONE);
		actionBar.setVisibility(View.VISIBLE);
		
		copyFlag = true;
		cutFlag = false;
		copyList.clear();
		cutList.clear();
		copyList.addAll(pathList);
	}


    @SuppressWarnings("unchecked")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_internal_storage);

        initViews();
        
        // If both extras are present, copy wins, because setCopyMode runs second and clears
        // cutList.
        ArrayList cutPathList = getIntent().getStringArrayListExtra("cutpath");
		if(cutPathList != null && cutPathList.size() != 0){
			setCutMode(cutPathList);
		}
        
        ArrayList copyPathList = getIntent().getStringArrayListExtra("copypath");
		if(copyPathList != null && copyPathList.size() != 0){
			setCopyMode(copyPathList);
		}
      
    }
    
    

	@Override
    protected void onResume() {
		super.onResume();
    }
    
    private void initViews() {
    	// On a first create fileList is still empty, so this only clears the static checkedFiles,
    	// which may still hold items from an earlier instance.
    	clearSelection();
		rootView = findViewById(R.id.root_file_manager);
		listContainer = (LinearLayout) findViewById(R.id.file_list_container);
		emptyView = findViewById(R.id.file_empty_layout2);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//Title
		titleText = (TextView) findViewById(R.id.tv_titlebar_text);
		titleText.setText(getResources().getString(R.string.string_internal_storage));
		backButton = (RelativeLayout) findViewById(R.id.rl_back_lay);
		backButton.setOnClickListener(this);
		homeButton = (RelativeLayout) findViewById(R.id.rl_home_lay);
		homeButton.setVisibility(View.VISIBLE);
		homeButton.setOnClickListener(this);
		
		pathText = (TextView) findViewById(R.id.path_list);
		// Fills fileList before the size check below, which decides whether the empty view
		// shows.
		loadFiles(currentPath,sortType);

        pathButton = (RelativeLayout) findViewById(R.id.path_button);
		pathButton.setOnClickListener(this);
		
		listView = (ListView) findViewById(R.id.filelist);
		// The adapter and the item listeners are set up even for an empty first listing, since
		// going back or a refresh fills the same fileList later.
		if(fileList.size() == 0){
			// This argument is always true here; the path text is set only when the folder has
			// entries.
			updateEmptyState(fileList.size() == 0);
		}else{
			showStorageName(currentPath);
		}
		fileAdapter = new InternalFileListAdapter(this, fileList);
		listView.setAdapter(fileAdapter);

		listView.setOnItemClickListener(new ItemClickListener(this));
		listView.setOnItemLongClickListener(new ItemLongClickListener(this));

		// initLists runs after the list setup, so copyList and cutList exist by the time onCreate
		// reads the intent extras.
		initPathPopup();
		initBottomBar();
		initLists();
		
		menuDialog = new SortPopup(this,handler);
		
    }
    
    @Override  
    protected void onRestart() {  
        super.onRestart();  
    	// Returning to this screen drops any selection, deselects every listed item and refreshes
    	// the adapter.
    	clearSelection();
    }
    
    private void clearSelection(){
    	checkedFiles.clear();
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

    /**
     * Creates the staging lists and wires the paste and cancel buttons of the action bar.
     */
    private void initLists() {
		copyList = new ArrayList();
		cutList = new ArrayList();
		actionBar = findViewById(R.id.bar_menu_tabs);
		pasteButton = (Button) findViewById(R.id.tab_menu_paste);
		pasteButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.tab_menu_cancel);
		cancelButton.setOnClickListener(this);
	}

	private void initBottomBar() {
		newFolderButton = (LinearLayout)findViewById(R.id.tab_menu_one);
		newFolderButton.setOnClickListener(this);
		copyButton = (LinearLayout)findViewById(R.id.tab_menu_two);
		copyButton.setOnClickListener(this);
		moveButton = (LinearLayout)findViewById(R.id.tab_menu_three);
		moveButton.setOnClickListener(this);

		selectAllButton = (LinearLayout)findViewById(R.id.tab_menu_five);
		selectAllButton.setOnClickListener(this);
		shareButton = (LinearLayout) findViewById(R.id.tab_menu_four);
		shareButton.setOnClickListener(this);
		selectAllText = (TextView) findViewById(R.id.tab_menu_tv_five);
	}
	
	private void updateEmptyState(boolean isEmpty) {
		emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
	}

    /**
     * Builds a full-screen popup listing ShareUtils.getStorageList; the click listener gets the
     * same list, so positions match.
     */
    private void initPathPopup(){
    	View contentView = inflater.inflate(R.layout.pop_up_path, null);
    	pathPopup = new PopupWindow(contentView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        pathPopup.setOutsideTouchable(false);
        ListView pathList = (ListView) contentView.findViewById(R.id.list);
        List pathArray = ShareUtils.getStorageList();
        pathList.setAdapter(new PathListAdapter(this,pathArray));
        pathPopup.setFocusable(true); 
        pathPopup.setBackgroundDrawable(this.getResources().getDrawable(2131296330));
        // The earlier setOutsideTouchable(false) is overridden here, so the setting in effect is
        // true.
        pathPopup.setOutsideTouchable(true);
                
        pathList.setOnItemClickListener(new PathItemClickListener(this,pathArray));
	}

	/**
	 * Package-level static entry to the private showStorageName, for callers that only hold the
	 * activity.
	 */
	static void showStorageNameStatic(InternalStorageActivity activity, String path) {
		activity.showStorageName(path);
	}
    
    // Shows the path with the storage roots replaced by their labels
    private void showStorageName(String path) {
		Map<String, String> env = System.getenv();
		
		// String.replace swaps every occurrence of the root, not only a leading one.
		if (env.get ("PHONE_STORAGE") != null){
			path = path.replace(env.get ("PHONE_STORAGE"), "SDCARD");
		}
		if (env.get ("EXTERNAL_STORAGE") != null) {
			path = path.replace(env.get ("EXTERNAL_STORAGE"), "EXTERNAL_STORAGE");
		}
		if (env.get ("SECONDARY_STORAGE") != null) {
			String paths = env.get ("SECONDARY_STORAGE");
			// SECONDARY_STORAGE may list several roots joined by ":"; only the first is replaced,
			// e.g. "/mnt/a:/mnt/b" gives "/mnt/a".
			path = path.replace(paths.contains(":") ? paths.substring(0,paths.indexOf(":")) : paths, "SECONDARY_STORAGE");
		}
		pathText.setText(path);
	}
     

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back_lay:
			// With no current path there is nothing to go up to, so back leaves the screen.
			if(currentPath == null || currentPath.equals("") || currentPath.length() == 0){
				finish();
			}else{
				// Parent path, e.g. "/storage/emulated/0/DCIM" becomes "/storage/emulated/0".
				String preStr = currentPath.substring(0,currentPath.lastIndexOf("/"));
				
				// When the current folder equals a storage root taken from the environment, back
				// leaves the activity instead of going above the root.
				Map<String, String> env = System.getenv();
				if (env.get("PHONE_STORAGE") != null) {
					if(env.get("PHONE_STORAGE").equals(currentPath)){
						finish();
						return;
					}
				}
				if (env.get("EXTERNAL_STORAGE") != null) {
					if(env.get("EXTERNAL_STORAGE").equals(currentPath)){
						finish();
						return;
					}
				}
				if (env.get("SECONDARY_STORAGE") != null) {
					String paths = env.get("SECONDARY_STORAGE");
					paths = paths.contains(":") ? paths.substring(0,paths.indexOf(":")) : paths;
					if(paths.equals(currentPath)){
						finish();
						return;
					}
				}
				
				currentPath = preStr;
				showStorageName(currentPath);
				// Selection is kept while a copy or cut is staged and dropped otherwise.
				if(!cutFlag && !copyFlag){
					checkedFiles.clear();
				}
				if(emptyView.getVisibility() == View.VISIBLE)
				{
					emptyView.setVisibility(View.GONE);
				}
				loadFiles(currentPath,sortType);
				fileAdapter.notifyDataSetChanged();
			}			
			break;
		case R.id.path_button:
			// The same button toggles the storage popup open and closed.
			if(pathPopup != null)
	        {
	            if(pathPopup.isShowing())
	            {
	                pathPopup.dismiss();
	            } else {
	            	v.setFocusable(true);
	                pathPopup.showAsDropDown(v);
	            }
	        }
			break;
		case R.id.rl_home_lay:
			// Created once on first use and reused on later clicks.
			if(homeDialog == null)
			{
				homeDialog = new HomeDialog(this, listContainer,handler);
			}
			homeDialog.show();
			break;
		case R.id.tab_menu_one:
			// A new dialog is built on each click, with a listener that holds this activity.
			newFolderDialog = new SortDialog(this);	
			newFolderDialog.setListener(new SortSelectListener(this));
			newFolderDialog.show();
			break;
		// Stages the paths of the checked items for copying; with nothing checked the list is
		// empty but the paste bar still appears.
		case R.id.tab_menu_two:
			emptyView.setVisibility(View.GONE);
			actionBar.setVisibility(View.VISIBLE);
			copyFlag = true;
			cutFlag = false;
			copyList.clear();
			cutList.clear();
			for(int i = 0;i < checkedFiles.size();i++){
				FileInfoNew fileInfo = (FileInfoNew) checkedFiles.get(i);
				copyList.add(fileInfo.getPath());
			}			
			break;
		// Same as the copy case, but fills cutList and sets cutFlag.
		case R.id.tab_menu_three:
			emptyView.setVisibility(View.GONE);
			actionBar.setVisibility(View.VISIBLE);
			copyFlag = false;
			cutFlag = true;
			copyList.clear();
			cutList.clear();
			for(int i = 0;i < checkedFiles.size();i++){
				FileInfoNew fileInfo = (FileInfoNew) checkedFiles.get(i);
				cutList.add(fileInfo.getPath());
			}
			break;
		case R.id.tab_menu_four:
			ArrayList shareList = new ArrayList();
			for(int i = 0;i < checkedFiles.size();i++){
				FileInfoNew fileInfo = (FileInfoNew) checkedFiles.get(i);
				shareList.add(fileInfo.path);
			}
			ShareUtils.shareFiles(this, shareList, "*/*");
			break;
		case R.id.tab_menu_five:
			
			// checkedFiles is cleared first, so selecting all adds each listed entry exactly once
			// and deselecting leaves it empty.
			checkedFiles.clear();
			selectAllButton.setSelected(!selectAllButton.isSelected());
			if(selectAllButton.isSelected()){
				selectAllText.setText(getResources().getString(R.string.string_select_all));
				FileInfoNew fileInfo;
				for(int i = 0;i < fileList.size();i++){
					fileInfo = (FileInfoNew) fileList.get(i);
					fileInfo.setSelected(true);
					checkedFiles.add(fileInfo);
				}
			}else{
				selectAllText.setText(getResources().getString(R.string.string_unselect_all));
				emptyView.setVisibility(View.GONE);
				FileInfoNew fileInfo;
				for(int i = 0;i < fileList.size();i++){
					fileInfo = (FileInfoNew) fileList.get(i);
					fileInfo.setSelected(false);
				}
			}
			
			fileAdapter.refresh();
			
			break;
		case R.id.tab_menu_cancel:
			cancelSelection();
			break;
		case R.id.tab_menu_paste:
			// The dialog is built once, cannot be dismissed by the user, and is reused on later
			// pastes.
			if(progressDialog == null){
				progressDialog = new ProgressDialog(this);
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
			}
			progressDialog.show();			
			// Each paste click starts a new thread running a fresh PasteTask.
			new Thread(new PasteTask(this)).start();

			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Ends the staged operation: hides the bar, clears both flags and all selection, then reloads
	 * the folder; copyList and cutList keep their contents but are not used while both flags are
	 * false.
	 */
	final void cancelSelection(){
		actionBar.setVisibility(View.GONE);
		copyFlag = false;
		cutFlag = false;
		checkedFiles.clear();
		FileInfoNew fileInfo;
		for(int i = 0;i < fileList.size();i++){
			fileInfo = (FileInfoNew) fileList.get(i);
			fileInfo.setSelected(false);
		}
		refreshList();
		
	}
	
	/**
	 * Re-reads currentPath with the current sortType into the shared list and redraws it.
	 */
	final void refreshList(){		
		loadFiles(currentPath,sortType);
		fileAdapter.notifyDataSetChanged();	
	}
	
	/**
	 * Rebuilds fileList from the readable children of path; if the folder cannot be read or
	 * listFiles returns null, the list is left empty.
	 */
	public void loadFiles(String path,int sortType){
        FileInfoNew fileInfo;
		File folder = new File(path);
    	File[] files;
        fileList.clear();
	    if ( folder.canRead() ){ 
		    if(filterEnabled ){
		    	files = folder.listFiles(FileInfoHelper.getInstance().fileFilter);
		    	
		    }else{
		    	files = folder.listFiles();
		    }
		    if(files != null)
			for (int i = 0; i < files.length; i++) {
				if(files[i].canRead()){
					fileInfo = new FileInfoNew();
					fileInfo.fileType = FileInfoHelper.getInstance().getFileType(files[i]);
					fileInfo.category = FileInfoHelper.getInstance().getCategory(files[i]);
					fileInfo.displayName = files[i].getName();
					fileInfo.path = files[i].getPath();
					
					fileInfo.isDirectory = files[i].isDirectory();
					if(fileInfo.isDirectory){
						String[] fileCount = files[i].list();
						// File.list returns null for a directory it cannot read, so length throws
						// and childCount falls back to 0.
						try {
							fileInfo.childCount = fileCount.length;
						} catch (Exception e) {
							e.printStackTrace();
							fileInfo.childCount = 0;
						}
					}
					
					// Formats the modification time as year/month/day hour:minute in the default
					// locale.
					SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm" ,Locale.getDefault());
					fileInfo.modifyTime = files[i].lastModified();
					fileInfo.modifyDate = format.format(new Date(fileInfo.modifyTime));
					fileInfo.size = files[i].length();
					
					fileList.add(fileInfo);
				}
			}
		    // Sorting is skipped for zero or one entry, since there is nothing to order.
		    if(fileList != null && fileList.size() > 1){
		    	FileComparator fcomparor = new FileComparator(sortType);
				Collections.sort(fileList,fcomparor);
			}
	    }
    }
}
