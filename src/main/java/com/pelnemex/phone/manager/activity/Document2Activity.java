/*
 * Screen that shows documents grouped in an ExpandableListView and lets the user select them for
 * sharing, sending, text-sharing or deletion. Groups come from the shared MediaManager, and
 * setupList flattens every group's files into the static allItems list. The static selectedItems
 * list holds the current selection and drives the "selected/total" counter. The list is built at
 * once when groups are already loaded, and a DataLoadReceiver is registered for the data-load
 * broadcast either way. The bottom-bar toggle and the top select-all view mirror each other, and
 * both route through selectAll and deselectAll.
 */
package com.pelnemex.phone.manager.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnemex.phonemanager.GlobalApplication;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phone.manager.adapter.DocumentGroupAdapter;
import com.pelnemex.phone.manager.bean.FileGroup;
import com.pelnemex.phone.manager.bean.FileInfoNew;
import com.pelnemex.phone.manager.bean.MediaManager;
import com.pelnemex.phone.manager.broadcast.DataLoadReceiver;
import com.pelnemex.phone.manager.ui.RotateIcon;
import com.pelnemex.phone.manager.ui.SortDialog;
import com.pelnemex.phone.manager.util.FileOperationUtils;
import com.pelnemex.phone.manager.util.IntentActions;
import com.pelnemex.phone.manager.util.ScanState;
import com.pelnemex.phone.manager.util.ShareUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("NewApi")
public class Document2Activity extends Activity implements OnClickListener{

	
	private RelativeLayout backButton;
	private TextView titleText;
	MediaManager appData;
	private DataLoadReceiver musicReceiver;
	
	private LinearLayout shareLayout;
	private LinearLayout sendLayout;
	private LinearLayout deleteLayout;
	private LinearLayout shareTextLayout;
	private LinearLayout selectAllToggle;
	private TextView selectText;
	
	private ExpandableListView listView;
	DocumentGroupAdapter adapter;
	
	public View emptyView;
	public RelativeLayout selectAllView;
	public TextView countText;
	/**
	 * Static, so the flattened list outlives this activity instance. clearSelection relies on this
	 * to reset flags left over from an earlier visit.
	 */
	public static ArrayList allItems = new ArrayList();
	/**
	 * Also static and public. It is cleared on create, on each select-all tap and in onDestroy.
	 */
	public static ArrayList selectedItems = new ArrayList();

	RotateIcon loadingIcon;
	SortDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_itemlist_expandable);
		initViews();
		
	}

	private void initViews() {
		// Runs before any view is looked up, so it only resets the static lists and item flags;
		// adapter is still null here, so no refresh happens.
		clearSelection();
		
		backButton = (RelativeLayout) findViewById(R.id.action_bar_back);
		backButton.setOnClickListener(this);
		
		countText = (TextView) findViewById(R.id.tv_count_selected);
		countText.setText("0/0");
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(getResources().getString(R.string.doc));
		selectAllView = (RelativeLayout) findViewById(R.id.check_all_layout);
		selectAllView.setVisibility(View.VISIBLE);
		selectAllView.setSelected(selectedItems.size() == 0);
		selectAllView.setOnClickListener(this);
		
		
		initBottomBar();
		initReceiver();
	}
	
	
	
	/**
	 * Rebuilds allItems from the current groups. For example, two groups of 3 and 4 files give 7
	 * items and a counter of "0/7" right after create. It needs appData to be set and its document
	 * groups loaded.
	 */
	public void setupList(){
		
		loadingIcon = (RotateIcon) findViewById(R.id.loading_icon);
		loadingIcon.startRotate();
		
		groups = appData.getDocumentGroups();
		
		allItems.clear();
		for(FileGroup group : (List<FileGroup>) groups){
			allItems.addAll(group.files);
		}
		
		listView = (ExpandableListView) findViewById(R.id.list);
		adapter = new DocumentGroupAdapter(this,groups);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		findViewById(R.id.loading_layout).setVisibility(View.GONE);
		countText = (TextView) findViewById(R.id.tv_count_selected);
		countText.setText(selectedItems.size()+"/"+allItems.size());
	}
	private List groups = new ArrayList();


	private void initReceiver() {
		// The list is built at once only when the groups are already loaded. The receiver is
		// registered in both cases and unregistered in onDestroy.
		appData = GlobalApplication.getInstance().getAppData();
		if(appData.isDocumentGroupsLoaded()){
			setupList();
		}
		
		
		musicReceiver = new DataLoadReceiver(this);
		IntentFilter filter = new IntentFilter(IntentActions.dataLoadAction);
		registerReceiver(musicReceiver, filter);
	}
	
	@Override
	protected void onResume() {

		super.onResume();
		if(ScanState.dataChanged){
			ScanState.dataChanged = false;
		}
	}
	
	private void clearSelection(){
		selectedItems.clear();
		if(allItems == null || allItems.size() == 0){
			return;
		}
		int count = allItems.size();
		for(int i = 0; i < count; i++){
			((FileInfoNew)allItems.get(i)).setSelected(false);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void initBottomBar() {
		emptyView = findViewById(R.id.emptyview);
		emptyView.setVisibility(View.GONE);
		shareLayout = (LinearLayout) findViewById(R.id.share);
		shareLayout.setOnClickListener(this);
		sendLayout = (LinearLayout) findViewById(R.id.send);
		sendLayout.setOnClickListener(this);
		deleteLayout = (LinearLayout) findViewById(R.id.delete);
		deleteLayout.setOnClickListener(this);
		selectAllToggle = (LinearLayout) findViewById(R.id.checkout);
		selectAllToggle.setSelected(false);
		selectAllToggle.setOnClickListener(this);
		
		selectText = (TextView) findViewById(R.id.checkout_text);
		selectText.setText(getResources().getString(R.string.select_all));
		
		shareTextLayout = (LinearLayout) findViewById(R.id.share_text);
		shareTextLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.action_bar_back) {
			finish();
		} else if (id == R.id.share) {
			dialog = new SortDialog(this);
			dialog.setListener(new Document2DialogListener(this));
			dialog.show();
		} else if (id == R.id.send) {
				// Send and delete both collect the selected paths, start the operation through
				// FileOperationUtils, close the screen and then show a toast. An empty selection
				// passes an empty path list.
				ArrayList selectedPaths = new ArrayList();
				for (int i = 0; i < selectedItems.size(); i++) {
					selectedPaths.add(((FileInfoNew)selectedItems.get(i)).path);
				}
				FileOperationUtils.send(selectedPaths, this);
				finish();
				Toast.makeText(this, R.string.task_start, Toast.LENGTH_SHORT).show();
				return;
		} else if (id == R.id.delete) {
				ArrayList selectedPaths = new ArrayList();
				for (int i = 0; i < selectedItems.size(); i++) {
					selectedPaths.add(((FileInfoNew)selectedItems.get(i)).path);
				}
				FileOperationUtils.deleteFiles(selectedPaths, this);
				finish();
				Toast.makeText(this, R.string.delete_start, Toast.LENGTH_SHORT).show();
				return;
		} else if (id == R.id.share_text) {
			{
				ArrayList selectedPaths = new ArrayList();
				for (int i = 0; i < selectedItems.size(); i++) {
					selectedPaths.add(((FileInfoNew)selectedItems.get(i)).path);
				}
				ShareUtils.shareFiles(this, selectedPaths, "text/plain");
			}
		} else if (id == R.id.checkout) {
			// Clearing first keeps selectAll from adding items twice. The toggle flips and the top
			// view takes the opposite state; for example, turning the toggle on leaves the top
			// view unselected and selects every item.
			selectedItems.clear();
			selectAllToggle.setSelected(!selectAllToggle.isSelected());
			selectAllView.setSelected(!selectAllToggle.isSelected() ? true : false);
			if(selectAllToggle.isSelected()){
				selectAll();
			}else{
				deselectAll();
			}
		} else if (id == R.id.check_all_layout) {
			// Tapping the top view always forces the cleared state: the view is marked selected,
			// the toggle is turned off and every item is deselected.
			selectAllView.setSelected(true);
			selectAllToggle.setSelected(false);
			selectedItems.clear();
			deselectAll();
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Pairs with the registration in initReceiver. selectedItems is emptied, but item flags
		// stay set until the next clearSelection.
		unregisterReceiver(musicReceiver);
		selectedItems.clear();
		System.gc();
	}
	
	/**
	 * Marks every item and rebuilds selectedItems. With 4 files the count reads "4/4".
	 */
	private void selectAll(){
		// The bottom label shows the "select none" string while everything is selected.
		selectText.setText(getResources().getString(R.string.select_none));
		
		Iterator iter = allItems.iterator();
        while (iter.hasNext()) {
        	FileInfoNew info = (FileInfoNew) iter.next();
        	info.setSelected(true);
        	selectedItems.add(info);
        }
        // There is no adapter before the groups have loaded.
        if (adapter != null) adapter.notifyDataSetChanged();
        countText.setText(selectedItems.size()+"/"+allItems.size());
        
	}
	
	private void deselectAll(){
		// Inverse of selectAll: it resets the label, unsets each item's flag and removes the item
		// from the selection, leaving the counter at "0/total", for example "0/4".
		selectText.setText(getResources().getString(R.string.select_all));
        emptyView.setVisibility(View.GONE);
        Iterator iter = allItems.iterator();
        while (iter.hasNext()) {
        	FileInfoNew info = (FileInfoNew) iter.next();
        	info.setSelected(false);
        	selectedItems.remove(info);
        }
        if (adapter != null) adapter.notifyDataSetChanged();
        countText.setText(selectedItems.size()+"/"+allItems.size());
	}

}
