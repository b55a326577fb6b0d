/*
 * Lists the photo albums held by the application-wide MediaManager and lets the user select whole
 * albums to copy or move. The list is built in initViews only if MediaManager already reports it
 * is loaded; otherwise a DataLoadReceiver that holds this activity is registered for
 * IntentActions.dataLoadAction. Content observers on both image stores post to the AlbumHandler,
 * and onResume starts a background AlbumRefreshThread when ScanState.mediaChanged is set, then
 * clears the flag. The static shownAlbum and selectedAlbums are read by PhotoActivity, and
 * onDestroy undoes the registrations and resets the selection.
 */
package com.pelnemex.phone.manager.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnemex.phonemanager.GlobalApplication;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phone.manager.adapter.PicListAdapter;
import com.pelnemex.phone.manager.bean.AlbumGroup;
import com.pelnemex.phone.manager.bean.MediaManager;
import com.pelnemex.phone.manager.broadcast.DataLoadReceiver;
import com.pelnemex.phone.manager.observer.MediaStoreObserver;
import com.pelnemex.phone.manager.util.FileOperationUtils;
import com.pelnemex.phone.manager.util.IntentActions;
import com.pelnemex.phone.manager.util.ScanState;
import com.pelnemex.phone.manager.ui.SortDialog;

import java.util.ArrayList;

/**
 * Album list screen. The static shownAlbum and selectedAlbums are shared with PhotoActivity and
 * outlive any single instance.
 */
public class PicMainActivity extends Activity implements OnClickListener {
	
	private RelativeLayout backButton;
	private TextView titleText;
	public TextView countText;
	public View emptyView;
	public static LinearLayout selectLayout;
	public static TextView selectText;
	public RelativeLayout allTab;
	MediaManager mediaManager;
	ListView listView;
	PicListAdapter adapter;	
	/**
	 * Registered in initViews and unregistered in onDestroy; unregistering a receiver that was
	 * never registered throws, so the two calls must stay paired.
	 */
	private DataLoadReceiver receiver;
    
	
	/**
	 * Starts as an empty group; PhotoActivity reads its keys and photo map in its own initViews.
	 */
	public static AlbumGroup shownAlbum = new AlbumGroup();
    SortDialog dialog;
    Handler handler = new AlbumHandler(this);
    /**
     * Field initializers run in declaration order, so handler must be declared above this line;
     * otherwise the observer would get null.
     */
    private final MediaStoreObserver imagesObserver = new MediaStoreObserver(handler);
    /**
     * Static selection shared across instances; emptied in initViews and again in onDestroy.
     */
    public static ArrayList selectedAlbums = new ArrayList();
    
    ArrayList pendingItems = new ArrayList();
    /**
     * Stays null until initListView runs; clearSelection returns early in that case.
     */
    ArrayList albumList;
    
    //底部button
    private LinearLayout menuButton;
	private LinearLayout copyButton;
	private LinearLayout moveButton;
	private LinearLayout shareButton;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_photo_main); 
        initViews();
        
    }
	
	private void initViews() {
		// On a new instance albumList is not yet assigned, so only the static list is cleared
		// here.
		clearSelection();
		backButton = (RelativeLayout) findViewById(R.id.backbtn);
		backButton.setOnClickListener(this);
		
		countText = (TextView)findViewById(R.id.phone_choose_num);
		// Placeholder until initListView writes the real "selected/total" count.
		countText.setText("0/0");
		
		titleText = (TextView)findViewById(R.id.phone_title);
        titleText.setText(getResources().getString(R.string.phone_photo));
        
        //注册监听ContentObserver：
        ContentResolver cr = this.getContentResolver();
        // The second argument, true, also reports changes to descendant URIs. Both external and
        // internal image stores notify the same handler, until onDestroy unregisters the observer.
        cr.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, imagesObserver);
        cr.registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, true, imagesObserver);
        
        // If loading has not finished, the list is not built here and the views from initListView
        // are never looked up.
        mediaManager = GlobalApplication.getInstance().getAppData();
        if (mediaManager.isLoaded()) {
			initListView();
		}
        receiver = new DataLoadReceiver(this);
        IntentFilter filter = new IntentFilter(IntentActions.dataLoadAction);
        this.registerReceiver(receiver, filter);
	}
	
	/**
	 * Looks up the header views again and builds a new adapter from mediaManager.getAlbums(), so
	 * calling it again replaces the list with the current albums.
	 */
	public void initListView(){
        backButton = (RelativeLayout) findViewById(R.id.backbtn);
		backButton.setOnClickListener(this);
		countText = (TextView)findViewById(R.id.phone_choose_num);
		titleText = (TextView)findViewById(R.id.phone_title);
        titleText.setText(getResources().getString(R.string.phone_photo));
        
        findViewById(R.id.scanning_status).setVisibility(View.GONE);
        allTab = (RelativeLayout) findViewById(R.id.phone_item0);
        allTab.setVisibility(View.VISIBLE);
        allTab.setSelected(selectedAlbums.size() == 0 ? true : false);
        allTab.setOnClickListener(this);
        emptyView = findViewById(R.id.phone_emptyview);
		emptyView.setVisibility(View.GONE);
		initBottomBar();
        
		albumList = mediaManager.getAlbums();
		listView = (ListView) findViewById(R.id.phone_photo_gv);
	    adapter = new PicListAdapter(this, albumList);
	    listView.setAdapter(adapter);
	    // For example "0/5" with five albums and nothing selected.
	    countText.setText(selectedAlbums.size() + "/" + albumList.size());	
	    listView.setOnItemClickListener(new AlbumItemClickListener(this));
		
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// The flag is cleared after the reload starts, so a later resume does not reload again
		// unless the flag is set anew; PhotoActivity checks the same flag in its onResume.
		if (ScanState.mediaChanged) {
			findViewById(R.id.scanning_status).setVisibility(View.VISIBLE);
			startLoading();
			ScanState.mediaChanged = false;
		}
	}
	
	// 启动后台加载线程
		private void startLoading(){
			// AlbumRefreshThread is wrapped in a new Thread, while AlbumLoadThread in loadAlbums
			// is started directly as a Thread.
			Thread mediaThread = new Thread(new AlbumRefreshThread(this));
			mediaThread.start();
		}
		
	private void clearSelection(){
		selectedAlbums.clear();
		if (albumList == null || albumList.size() == 0){
			return;
		}
		for (int i = 0; i < albumList.size(); i++) {
			((AlbumGroup)albumList.get(i)).setSelected(false);
	   	}
	   	if (adapter != null) {
			adapter.notifyDataSetChanged();
	   	}
	 }
	
	//底部按钮初始化
	private  void initBottomBar(){
		// 菜单，复制，移动，分享，选择全部按钮布局
		menuButton = (LinearLayout) findViewById(R.id.menu_layout);
		menuButton.setOnClickListener(this);
		copyButton = (LinearLayout) findViewById(R.id.copy_layout);
		copyButton.setOnClickListener(this);
		moveButton = (LinearLayout) findViewById(R.id.move_layout);
		moveButton.setOnClickListener(this);
		selectLayout = (LinearLayout) findViewById(R.id.select_all_layout);
		//是否选择全部
		selectLayout.setSelected(false);
		selectLayout.setOnClickListener(this);
		selectText = (TextView) findViewById(R.id.select_all_txt);
		//全部选择文字
		selectText.setText(getResources().getString(R.string.select_all));
		
		shareButton = (LinearLayout) findViewById(R.id.share_layout);
		shareButton.setOnClickListener(this);
	}

	final void loadAlbums(){
		Thread albumThread = new AlbumLoadThread(this,handler,selectedAlbums);
		albumThread.start();
	}
	
	//按钮点击监听事件
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.backbtn) {
			this.finish();
		}
		else if(viewId == R.id.menu_layout){
			dialog = new SortDialog(this);
			dialog.setListener(new AlbumDialogListener(this));
			dialog.show();
		}
		else if(viewId == R.id.copy_layout){
			ArrayList targetFiles = new ArrayList();
			for (int i = 0; i < selectedAlbums.size(); i++) {
				// Each album adds all its paths, so two selected albums of 3 and 4 photos give 7
				// files.
				targetFiles.addAll(((AlbumGroup)selectedAlbums.get(i)).paths);
			}
			FileOperationUtils.copyFiles(targetFiles, this);
			finish();
			Toast.makeText(this, R.string.copy_file_tips, Toast.LENGTH_SHORT).show();
		}
		else if(viewId == R.id.move_layout){
			ArrayList targetFiles = new ArrayList();
			for (int i = 0; i < selectedAlbums.size(); i++) {
				targetFiles.addAll(((AlbumGroup)selectedAlbums.get(i)).paths);
			}
			FileOperationUtils.moveFiles(targetFiles, this);
			finish();
			Toast.makeText(this, R.string.move_file_tips, Toast.LENGTH_SHORT).show();
			
		}else if(viewId == R.id.share_layout){
			// Sharing whole albums is not offered here; only a prompt toast is shown.
			Toast.makeText(this, R.string.move_file_prompt, Toast.LENGTH_SHORT).show();
		}
		else if(viewId == R.id.select_all_layout){
			// Emptied first because selectAll appends every album without checking for duplicates.
			selectedAlbums.clear();
			selectLayout.setSelected(!selectLayout.isSelected());
			allTab.setSelected(selectLayout.isSelected() ? false : true);
			if (selectLayout.isSelected()) {
				selectAll();
			}else{
				deselectAll();
			}
		}
		else if(viewId == R.id.phone_item0){
			// Clears every album selection; unlike the select-all branch, selectLayout keeps its
			// current state.
			allTab.setSelected(true);
			selectedAlbums.clear();
			deselectAll();
		}	
	}
	
	 private void selectAll(){
	        selectText.setText(getResources().getString(R.string.cancel_select_all));
	        // albumList is a raw list; each element is cast to AlbumGroup as the loop reads it, so
	        // a non-AlbumGroup element throws ClassCastException.
	        for(AlbumGroup group : (ArrayList<AlbumGroup>)albumList){
	        	group.setSelected(true);
	        	selectedAlbums.add(group);
	        }
			adapter.refresh();
	        countText.setText(selectedAlbums.size() + "/" + albumList.size());
	    }
	    
	    private void deselectAll(){
	        selectText.setText(getResources().getString(R.string.select_all));
	        emptyView.setVisibility(View.GONE);
	        // With albumList null, meaning the list was never built, this loop throws; callers
	        // reach it only through buttons set up in initListView.
	        for(AlbumGroup group : (ArrayList<AlbumGroup>)albumList){
	        	group.setSelected(false);
	        	selectedAlbums.remove(group);
	        }
	        adapter.refresh();
	        countText.setText(selectedAlbums.size() + "/" + albumList.size());
	    }
	    
	    
	    @Override
	    protected void onDestroy() {
	    	super.onDestroy();
	    	// Resets the flags on albumList and empties selectedAlbums, so the loop below runs
	    	// over an empty list.
	    	clearSelection();
	    	for(AlbumGroup group : (ArrayList<AlbumGroup>)selectedAlbums){
	        	group.setSelected(false);
	        }
	        selectedAlbums.clear();
	    	// Both registrations from initViews are undone here so neither the receiver nor the
	    	// observer keeps posting to this destroyed activity.
	    	unregisterReceiver(receiver);
	    	getContentResolver().unregisterContentObserver(imagesObserver);
	    	System.gc();
	    }
}
