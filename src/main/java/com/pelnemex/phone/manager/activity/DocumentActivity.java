/*
 * Screen that lists documents in a flat ListView and lets the user select them for sharing,
 * sending, text-sharing or deletion. setupList replaces allItems with the MediaManager's document
 * list, while the static selectedItems list tracks the choice and feeds the "selected/total"
 * counter. Besides the data-load receiver, a MediaStoreObserver on the external and internal file
 * tables reports changes to scanHandler. onResume starts a background reload when
 * ScanState.dataChanged is set. Row taps, the bottom toggle and the top view all keep the toggle,
 * the top view and the counter in step.
 */
package com.pelnemex.phone.manager.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnemex.phonemanager.GlobalApplication;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phone.manager.bean.FileInfoNew;
import com.pelnemex.phone.manager.bean.MediaManager;
import com.pelnemex.phone.manager.broadcast.DataLoadReceiver;
import com.pelnemex.phone.manager.observer.MediaStoreObserver;
import com.pelnemex.phone.manager.ui.RotateIcon;
import com.pelnemex.phone.manager.ui.SortDialog;
import com.pelnemex.phone.manager.util.FileOperationUtils;
import com.pelnemex.phone.manager.util.IntentActions;
import com.pelnemex.phone.manager.util.ScanState;
import com.pelnemex.phone.manager.util.ShareUtils;

import java.util.ArrayList;
import java.util.Iterator;

@SuppressLint("NewApi")
public class DocumentActivity extends Activity implements OnClickListener{

	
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
	
	ListView listView;
	com.pelnemex.phone.manager.adapter.DocumentListAdapter adapter;
	
	public View emptyView;
	public RelativeLayout selectAllView;
	public TextView countText;
	/**
	 * Instance field that setupList replaces. While it is still the initial empty list,
	 * clearSelection and the select-all paths act on nothing.
	 */
	ArrayList allItems = new ArrayList();
	/**
	 * Public and static, and it is also handed to DocumentLoadThread in loadDocuments.
	 */
	public static ArrayList selectedItems = new ArrayList();

	RotateIcon loadingIcon;
	SortDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_itemlist);
		initViews();
		
	}

	private void initViews() {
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
		initReceivers();
	}
	
	
	
	public void setupList(){
		
		loadingIcon = (RotateIcon) findViewById(R.id.loading_icon);
		loadingIcon.startRotate();
		allItems = appData.getDocumentList();
		
		listView = (ListView) findViewById(R.id.list);
		adapter = new com.pelnemex.phone.manager.adapter.DocumentListAdapter(this,allItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Toggles the tapped item in or out of the selection, then syncs the controls.
				// With 5 items, selecting all 5 turns the toggle on and shows "select none". With
				// 3 selected, the toggle stays on and the top view off. With 0 selected, the
				// toggle turns off, the top view on, and "select all" returns. The counter reads,
				// for example, "3/5".
				FileInfoNew info = (FileInfoNew) allItems.get(position);
				if(info.isSelected()){
					info.setSelected(false);
					selectedItems.remove(info);
				}else{
					info.setSelected(true);
					selectedItems.add(info);
				}
				if(selectedItems.size() == allItems.size()){
					selectAllView.setSelected(false);
					selectAllToggle.setSelected(true);
					selectText.setText(getResources().getString(R.string.select_none));
				}else{
					selectAllView.setSelected(selectedItems.size() == 0);
					selectAllToggle.setSelected(!(selectedItems.size() == 0));
					if(selectedItems.size() == 0){
						selectText.setText(getResources().getString(R.string.select_all));
					}
				}
				countText.setText(selectedItems.size() + "/" + allItems.size());
				// The adapter is refreshed after every tap so the rows show the new flag.
				adapter.refresh();
			}
		});
		findViewById(R.id.loading_layout).setVisibility(View.GONE);
		countText = (TextView) findViewById(R.id.tv_count_selected);
		countText.setText(selectedItems.size()+"/"+allItems.size());
	}


	private void initReceivers() {
		appData = GlobalApplication.getInstance().getAppData();
		// The list is built at once only when the document list is already loaded; the observers
		// and the receiver are registered either way.
		if(appData.isDocumentListLoaded()){
			setupList();
		}
		
		// MediaStore.Files needs API 11, hence the version check. One observer watches both and
		// reports to scanHandler; onDestroy unregisters it.
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1){  
	         ContentResolver cr = getContentResolver(); 
	         cr.registerContentObserver(MediaStore.Files.getContentUri("external"), true, filesObserver);  
	         cr.registerContentObserver(MediaStore.Files.getContentUri("internal"), true, filesObserver);  
		}  
		musicReceiver = new DataLoadReceiver(this);
		IntentFilter filter = new IntentFilter(IntentActions.dataLoadAction);
		registerReceiver(musicReceiver, filter);
	}
	
	@Override
	protected void onResume() {

		super.onResume();
		// A pending scan change shows the loading layout and reloads through DocumentReloadTask on
		// a worker thread. The flag is reset right after the thread starts, so each change
		// triggers one reload.
		if(ScanState.dataChanged){
			findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
			new Thread(new DocumentReloadTask(this)).start();
			ScanState.dataChanged = false;
		}
	}
	
	private void clearSelection(){
		// Empties the shared selection first, then unsets the flag on every current item. It
		// returns early on a null or empty list.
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
	
	/**
	 * Field order matters: scanHandler is set before filesObserver, which takes it in its
	 * constructor. Both exist before onCreate runs, so initReceivers can register the observer.
	 */
	Handler scanHandler = new DocumentUpdateHandler(this);
	private final MediaStoreObserver filesObserver = new MediaStoreObserver(scanHandler);

	final void loadDocuments() {
		new DocumentLoadThread(this, scanHandler, selectedItems).start();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.action_bar_back) {
			finish();
		} else if (id == R.id.share) {
			dialog = new SortDialog(this);
			dialog.setListener(new DocumentDialogListener(this));
			dialog.show();
		} else if (id == R.id.send) {
				// Send and delete collect the selected paths, start the operation through
				// FileOperationUtils, close the screen and show a toast. An empty selection passes
				// an empty path list.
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
			// The selection is cleared before the flip so selectAll cannot add an item twice. The
			// top view then takes the toggle's opposite state; for example, a toggle turned on
			// leaves the top view unselected.
			selectedItems.clear();
			selectAllToggle.setSelected(!selectAllToggle.isSelected());
			selectAllView.setSelected(!selectAllToggle.isSelected() ? true : false);
			if(selectAllToggle.isSelected()){
				selectAll();
			}else{
				deselectAll();
			}
		} else if (id == R.id.check_all_layout) {
			// Tapping the top view always returns to the cleared state, whatever the toggle
			// showed.
			selectAllView.setSelected(true);
			selectAllToggle.setSelected(false);
			selectedItems.clear();
			deselectAll();
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		unregisterReceiver(musicReceiver);
		// Both registrations from initReceivers are undone here. clearSelection then unsets the
		// item flags as well as emptying selectedItems.
		getContentResolver().unregisterContentObserver(filesObserver);
		clearSelection();
		selectedItems.clear();
		System.gc();
	}
	
	private void selectAll(){
		selectText.setText(getResources().getString(R.string.select_none));
		
		Iterator iter = allItems.iterator();
        while (iter.hasNext()) {
        	FileInfoNew info = (FileInfoNew) iter.next();
        	info.setSelected(true);
        	selectedItems.add(info);
        }
        // Refreshes the adapter so the rows show the new flags, then updates the count, for
        // example "7/7". There is no adapter before the list has loaded.
        if (adapter != null) adapter.refresh();
        countText.setText(selectedItems.size()+"/"+allItems.size());
        
	}
	
	private void deselectAll(){
		// Unsets and removes every item, leaving the counter at "0/total", for example "0/7";
		// emptyView is hidden as well.
		selectText.setText(getResources().getString(R.string.select_all));
        emptyView.setVisibility(View.GONE);
        Iterator iter = allItems.iterator();
        while (iter.hasNext()) {
        	FileInfoNew info = (FileInfoNew) iter.next();
        	info.setSelected(false);
        	selectedItems.remove(info);
        }
        if (adapter != null) adapter.refresh();
        countText.setText(selectedItems.size()+"/"+allItems.size());
	}

}
