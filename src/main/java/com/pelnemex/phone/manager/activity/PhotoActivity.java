/*
 * Shows the photos of the album held in PicMainActivity.shownAlbum as a sorted grid and lets the
 * user select them for copy, move or share. initViews reads that album's keys and photo map, sorts
 * the keys with ItemComparator and gives them, with the album, to PhotoGridAdapter. selectAll and
 * deselectAll change both the static selection list and each PhotoItem's flag, then refresh the
 * adapter and the "selected/total" counter. When ScanState.mediaChanged is set, onResume reloads
 * the image files and posts message 1 to the PhotoHandler. Each bottom-bar action turns the
 * selection into file paths for FileOperationUtils or ShareUtils.
 */
package com.pelnemex.phone.manager.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnemex.phone.manager.R;
import com.pelnemex.phone.manager.adapter.PhotoGridAdapter;
import com.pelnemex.phone.manager.bean.PhotoItem;
import com.pelnemex.phone.manager.util.FileInfoHelper;
import com.pelnemex.phone.manager.util.FileOperationUtils;
import com.pelnemex.phone.manager.util.ItemComparator;
import com.pelnemex.phone.manager.util.ScanState;
import com.pelnemex.phone.manager.util.ShareUtils;
import com.pelnemex.phone.manager.ui.SortDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Grid of every photo in PicMainActivity.shownAlbum. The selection is held in the static
 * selectedPhotos list, and each PhotoItem also carries its own selected flag; both have to be kept
 * in step.
 */
public class PhotoActivity extends Activity implements OnClickListener {
	private RelativeLayout backButton;
	private TextView titleText;
	public static LinearLayout selectLayout;
	public static TextView selectText;
	public TextView countText;
	/**
	 * Static, so it outlives any single instance; clearSelection empties it at the start of
	 * initViews so a new grid opens with nothing selected.
	 */
	public static ArrayList selectedPhotos = new ArrayList();
	GridView photoGrid;
    PhotoGridAdapter photoAdapter;
    SortDialog dialog;
    /**
     * Keys of the shown album, sorted in initViews; the key at index i is the photo at grid
     * position i and is used to look up its PhotoItem in photoMap.
     */
    List photos = new ArrayList();
    /**
     * Maps each key in photos to its PhotoItem; selectAll and deselectAll reach the items only
     * through this map.
     */
    Map photoMap = new HashMap();
   
    Handler handler = new PhotoHandler(this);
    public View emptyView;
    /**
     * Filled by FileInfoHelper.loadImageFiles in onResume when the media store has changed.
     */
    ArrayList loadedPhotos = new ArrayList();
    //底部button
    private LinearLayout menuButton;
	private LinearLayout copyButton;
	private LinearLayout moveButton;
	private LinearLayout shareButton;
	public RelativeLayout allTab;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_photo);
        initViews();
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	
	
	private void initViews() {
		// Runs before the adapter is built, so on a new instance photoAdapter is still null and
		// only the list and the item flags are reset.
		clearSelection();
		backButton = (RelativeLayout) findViewById(R.id.backbtn);
		backButton.setOnClickListener(this);
		countText = (TextView)findViewById(R.id.phone_choose_num); 
		
		titleText = (TextView)findViewById(R.id.phone_title);
        titleText.setText(getResources().getString(R.string.phone_photo));
        allTab = (RelativeLayout) findViewById(R.id.phone_item0);
        allTab.setVisibility(View.VISIBLE);
        // The all tab shows as selected only while nothing is selected; clearSelection has just
        // run, so it starts selected.
        allTab.setSelected(selectedPhotos.size() == 0 ? true : false);
        allTab.setOnClickListener(this);
        
        emptyView = findViewById(R.id.phone_emptyview);
		emptyView.setVisibility(View.GONE);
        initBottomBar();
        findViewById(R.id.scanning_status).setVisibility(View.GONE);
        photos = PicMainActivity.shownAlbum.getKeys();
        photoMap = PicMainActivity.shownAlbum.getPhotoMap();
        // Sorting is skipped for null or one-element lists, whose order cannot change.
        if(photos != null && photos.size() > 1){
            ItemComparator psc = new ItemComparator();
            Collections.sort(photos, psc);
        }
        // Counter format is "selected/total", e.g. "0/12" for a freshly opened album of 12 photos.
        countText.setText(selectedPhotos.size() + "/" + photos.size());	
        photoGrid = (GridView) findViewById(R.id.phone_photo_gv);
        // The adapter gets the same sorted list, so grid positions follow the sort order.
        photoAdapter = new PhotoGridAdapter(this, photos, PicMainActivity.shownAlbum);
        photoGrid.setAdapter(photoAdapter);
    	photoGrid.setOnItemClickListener(new PhotoItemClickListener(this));
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The scanning indicator hidden in initViews is shown again before the reload;
		// loadImageFiles runs synchronously here, before message 1 is posted.
		if (ScanState.mediaChanged) {
			findViewById(R.id.scanning_status).setVisibility(View.VISIBLE);
			loadedPhotos = FileInfoHelper.loadImageFiles(this);
			handler.sendEmptyMessage(1);
		}
	}
	
	
	
	/**
	 * Resets the static list and the selected flag on every PhotoItem in shownAlbum. Without an
	 * album or keys, only the list is cleared.
	 */
	private void clearSelection(){
		selectedPhotos.clear();
		if (PicMainActivity.shownAlbum == null || PicMainActivity.shownAlbum.getKeys() == null){
			return;
		}
		for (int i = 0; i < PicMainActivity.shownAlbum.getKeys().size(); i++) {
			((PhotoItem)PicMainActivity.shownAlbum.getPhotoMap().get(PicMainActivity.shownAlbum.getKeys().get(i))).setSelected(false);
	   	}
	   	if (photoAdapter != null) {
			photoAdapter.notifyDataSetChanged();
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

	final void loadPhotos(){
		// The thread receives this activity, the handler and the static selection list.
		Thread albumThread = new PhotoLoadThread(this,handler,selectedPhotos);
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
			dialog.setListener(new PhotoDialogListener(this));
			dialog.show();
		}
		else if(viewId == R.id.copy_layout){
			// Copy, move and share all collect one path per selected PhotoItem, in selection
			// order.
			ArrayList targetFiles = new ArrayList();
			for (int i = 0; i < selectedPhotos.size(); i++) {
				targetFiles.add(((PhotoItem)selectedPhotos.get(i)).path);
			}
			FileOperationUtils.copyFiles(targetFiles, this);
			// The activity finishes right after the copy call returns; the toast is still made
			// with this activity as its context.
			finish();
			Toast.makeText(this, getResources().getString(R.string.copy_file_tips), Toast.LENGTH_SHORT).show();
		}
		else if(viewId == R.id.move_layout){
			ArrayList targetFiles = new ArrayList();
			for (int i = 0; i < selectedPhotos.size(); i++) {
				targetFiles.add(((PhotoItem)selectedPhotos.get(i)).path);
			}
			FileOperationUtils.moveFiles(targetFiles, this);
			finish();
			Toast.makeText(this, getResources().getString(R.string.move_file_tips), Toast.LENGTH_SHORT).show();
			
		}else if(viewId == R.id.share_layout){
			ArrayList targetFiles = new ArrayList();
			for (int i = 0; i < selectedPhotos.size(); i++) {
				targetFiles.add(((PhotoItem)selectedPhotos.get(i)).path);
			}
			// The MIME type passed is fixed at image/jpeg for every file.
			ShareUtils.shareFiles(this, targetFiles, "image/jpeg");
		}
		else if(viewId == R.id.select_all_layout){
			// The list is emptied first because selectAll appends without checking for duplicates;
			// otherwise repeated select-all taps would add each photo again.
			selectedPhotos.clear();
			// The first tap selects all and the next deselects; the all tab is set to the opposite
			// of the toggle.
			selectLayout.setSelected(!selectLayout.isSelected());
			allTab.setSelected(selectLayout.isSelected() ? false : true);
			if (selectLayout.isSelected()) {
				selectAll();
			}else{
				deselectAll();
			}
		}else if(viewId == R.id.phone_item0){
			// Tapping the all tab clears every selection and turns the select-all toggle off.
			allTab.setSelected(true);
			selectLayout.setSelected(false);
			selectedPhotos.clear();
			deselectAll();
		}
	}
	
	 /**
	  * Marks every PhotoItem selected and appends it in grid order; with 12 photos the counter
	  * becomes "12/12" and the label switches to the cancel text.
	  */
	 private void selectAll(){
	        selectText.setText(getResources().getString(R.string.cancel_select_all));
	        for(int i = 0; i < photos.size(); i++){
	        	((PhotoItem)photoMap.get(photos.get(i))).setSelected(true);
	        	selectedPhotos.add((PhotoItem)photoMap.get(photos.get(i)));
	        }
			photoAdapter.refresh();
	        countText.setText(selectedPhotos.size() + "/" + photos.size());
	    }
	    
	    /**
	     * Clears each item's flag and removes it from selectedPhotos; with an album of 12, the
	     * counter then reads "0/12" as long as nothing from another album is left in the list.
	     */
	    private void deselectAll(){
	        selectText.setText(getResources().getString(R.string.select_all));
	        emptyView.setVisibility(View.GONE);
	        for(int i=0; i<photos.size(); i++){
	        	((PhotoItem)photoMap.get(photos.get(i))).setSelected(false);
	        	selectedPhotos.remove(photoMap.get(photos.get(i)));
	        }
	        photoAdapter.refresh();
	        countText.setText(selectedPhotos.size() + "/" + photos.size());
	    }

}
