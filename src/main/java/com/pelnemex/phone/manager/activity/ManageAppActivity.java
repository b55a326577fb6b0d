/*
 * Lists installed apps on two swipeable pages, user apps first and system apps second, with a pair
 * of tabs kept in step with the pager. onCreate creates the shared app lists, builds both pages
 * and starts the load on a worker thread. It also registers a receiver for package add and remove
 * broadcasts, which onDestroy unregisters. uiHandler runs on the main looper and is handed to the
 * sort popup; sortAppList re-sorts both lists by sortType and refreshes both adapters. Only the
 * first page has select-all and batch uninstall, and both act through selectedApps and each
 * AppInfo's checked flag.
 */
package com.pelnemex.phone.manager.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnemex.common.log.Logger;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phone.manager.adapter.AppListAdapter;
import com.pelnemex.phone.manager.adapter.AppPagerAdapter;
import com.library.app.AppInfo;
import com.pelnemex.phone.manager.util.AppSortComparator;
import com.pelnemex.phone.manager.util.ShareUtils;
import com.pelnemex.phone.manager.ui.RotateIcon;
import com.pelnemex.phone.manager.ui.SortPopup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ManageAppActivity extends Activity implements
		OnPageChangeListener, OnClickListener {
	private RelativeLayout sortBar, titleBar;
	private TextView titleText;
	private ImageView backButton;
	
	private LinearLayout tabLayout;
	
	private TextView userTab, systemTab;
	private TextView userTabLabel, systemTabLabel;
	private ViewPager pager;
	private AppPagerAdapter pagerAdapter;
	private List<View> pages;
	
	private SortPopup sortDialog;
	
	View firstPage;
	LinearLayout firstPageContent;
	RotateIcon firstPageLoading;
	TextView firstPageSize;
	TextView firstPageHint;
	CheckBox selectAllBox;
	ListView firstPageList;
	LinearLayout batchBar;
	Button batchButton;
	
	View secondPage;
	LinearLayout secondPageContent;
	RotateIcon secondPageLoading;
	private TextView secondSizeText;
	private TextView secondPageHint;
	private RelativeLayout secondSelectAllRow;
	ListView secondPageList;
	
	/**
	 * Raw lists; selectedApps holds the AppInfo items chosen for batch uninstall, and select-all
	 * fills it with every entry of userApps.
	 */
	List userApps, systemApps, moveApps, sdApps, selectedApps;
	AppListAdapter firstAdapter, secondAdapter;
	
	/**
	 * Comparator key handed to AppSortComparator by sortAppList.
	 */
	int sortType;
	
	boolean loaded = true;
	boolean pendingSort = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.manage_app_layout);
		
		// initial sort order
		sortType = AppSortComparator.BY_NAME;
		// The lists exist before loadData starts its thread, so the runnable never sees them as
		// null.
		pages = new ArrayList<View>();
		userApps = new ArrayList();
		systemApps = new ArrayList();
		moveApps = new ArrayList();
		sdApps = new ArrayList();
		selectedApps = new ArrayList();
		
		// Views and pages must exist before the load begins, since the pager and loading spinners
		// are set up here.
		initViews();
		
		loadData();
		
		// Paired with the unregisterReceiver call in onDestroy.
		registerPackageReceiver();
	}

	/**
	 * Set up when the instance is constructed, before onCreate runs, and bound to the main looper
	 * so its messages are handled on the UI thread.
	 */
	Handler uiHandler = new ManageAppHandler(this, Looper.getMainLooper());
	
	/**
	 * Sorts both lists in place with one comparator, then refreshes both adapters. Any exception,
	 * including one from an adapter that is still null, is logged and swallowed; a list already
	 * sorted by then stays sorted.
	 */
	final void sortAppList() {
		try {
			AppSortComparator comparator = new AppSortComparator(sortType);
			Logger.log("AppListSize-->" + userApps.size() + "/" + systemApps.size());
		     Collections.sort(userApps, comparator);
		     Collections.sort(systemApps, comparator);
		     firstAdapter.notifyDataSetChanged();
		     secondAdapter.notifyDataSetChanged();
		}catch(Exception e) {
			// getMessage may be null, so the log falls back to the text "Error".
			Logger.log("Sort error ManageAppActivity 188:" + (e.getMessage() == null ? "Error" : e.getMessage()));
		}
	}
	
	private void initViews() {
		titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		titleBar.setOnClickListener(this);
		sortBar = (RelativeLayout) findViewById(R.id.sort_bar);
		sortBar.setVisibility(View.VISIBLE);
		sortBar.setOnClickListener(this);
		
		tabLayout = (LinearLayout) findViewById(R.id.tab_layout);

		titleText = (TextView) findViewById(R.id.titleTextView);
		titleText.setText(getString(R.string.title_menu_manage_app));
		
		backButton = (ImageView) findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);

		userTab = (TextView) findViewById(R.id.app_tab_1);
		userTab.setOnClickListener(this);
		userTabLabel = (TextView) findViewById(R.id.app_tab_1_text);
		systemTab = (TextView) findViewById(R.id.app_tab_2);
		systemTab.setOnClickListener(this);
		systemTabLabel = (TextView) findViewById(R.id.app_tab_2_text);
		// The user tab starts selected, matching the pager's first page.
		updateTabs(0);

		pager = (ViewPager) findViewById(R.id.bottom_panel);
		
		initFirstPage();
		initSecondPage();
		
		pagerAdapter = new AppPagerAdapter(pages);
		pager.setAdapter(pagerAdapter);
		// Keeps the tabs in step when the user swipes instead of tapping a tab.
		pager.setOnPageChangeListener(this);
	}
	
	final void loadData() {
		Logger.log("initDate");
		// A new thread on each call, running AppLoadRunnable with this activity.
		new Thread(new AppLoadRunnable(this)).start();
	}

	private void initFirstPage() {

		// Inflated with no parent; the pager adapter attaches it later through the pages list.
		firstPage = LayoutInflater.from(this).inflate(
				R.layout.app_list_layout, null);

		firstPageContent = (LinearLayout) firstPage.findViewById(R.id.empty);
		firstPageLoading = (RotateIcon) firstPage.findViewById(R.id.loading);
		firstPageLoading.startRotate();
		firstPageSize = (TextView) firstPage.findViewById(R.id.left_space);
		// The external hint is shown only if the two totals or the two free sizes differ by more
		// than 150 MiB (157,286,400 bytes). For example, 16 GiB total on both with 2 GiB free on
		// both gives differences of 0, so the hint is hidden; a 64 GiB external total passes the
		// test.
		long intAll = ShareUtils.getInternalTotalSize();
		long intFree = ShareUtils.getInternalFreeSize();
		long sdAll = ShareUtils.getExternalTotalSize();
		long sdFree = ShareUtils.getExternalFreeSize();

		// Replacing "," with "." turns a comma decimal, such as "1,5 GB", into "1.5 GB".
		firstPageSize.setText(getString(R.string.free_internal_space,
				Formatter.formatFileSize(this, intFree).replace(",", ".")));

		firstPageHint = (TextView) firstPage
				.findViewById(R.id.app_is_installed_on_sd_card);

		if (Math.abs(intAll - sdAll) > 150 * 1024 * 1024
				|| Math.abs(sdFree - intFree) > 150 * 1024 * 1024) {
			// When external free space is zero, the hint is hidden even though the size test
			// passed.
			if (ShareUtils.getExternalFreeSize() == 0) {
				firstPageHint.setVisibility(View.INVISIBLE);
			} else {
				firstPageHint.setText(getString(R.string.free_external_space,
						Formatter.formatFileSize(this,
								ShareUtils.getExternalFreeSize()).replace(",", ".")));
			}
		} else {
			firstPageHint.setVisibility(View.INVISIBLE);
		}

		selectAllBox = (CheckBox) firstPage
				.findViewById(R.id.select_all_box);
		selectAllBox.setOnClickListener(this);
		
		firstPageList = (ListView) firstPage.findViewById(R.id.list);
		
		batchBar = (LinearLayout) firstPage.findViewById(R.id.batch_bar);
		batchButton = (Button) firstPage.findViewById(R.id.batch_uninstall_btn);
		batchButton.setOnClickListener(this);
		
		pages.add(firstPage);
	}

	/**
	 * Same layout and storage hint as the first page, but the select-all row is hidden and no
	 * batch bar is wired, so this page offers no batch uninstall.
	 */
	private void initSecondPage() {

		secondPage = LayoutInflater.from(this).inflate(
				R.layout.app_list_layout, null);

		secondPageContent = (LinearLayout) secondPage.findViewById(R.id.empty);
		secondPageLoading = (RotateIcon) secondPage.findViewById(R.id.loading);
		secondPageLoading.startRotate();
		secondSizeText = (TextView) secondPage.findViewById(R.id.left_space);
		long intAll = ShareUtils.getInternalTotalSize();
		long intFree = ShareUtils.getInternalFreeSize();
		long sdAll = ShareUtils.getExternalTotalSize();
		long sdFree = ShareUtils.getExternalFreeSize();

		secondSizeText.setText(getString(R.string.free_internal_space,
				Formatter.formatFileSize(this, intFree).replace(",", ".")));

		secondPageHint = (TextView) secondPage
				.findViewById(R.id.app_is_installed_on_sd_card);

		if (Math.abs(intAll - sdAll) > 150 * 1024 * 1024
				|| Math.abs(sdFree - intFree) > 150 * 1024 * 1024) {
			if (ShareUtils.getExternalFreeSize() == 0) {
				secondPageHint.setVisibility(View.INVISIBLE);
			} else {
				secondPageHint.setText(getString(R.string.free_external_space,
						Formatter.formatFileSize(this,
								ShareUtils.getExternalFreeSize()).replace(",", ".")));
			}
		} else {
			secondPageHint.setVisibility(View.INVISIBLE);
		}

		secondSelectAllRow = (RelativeLayout) secondPage.findViewById(R.id.app_select_cur_all);
		// GONE rather than INVISIBLE, so the row takes no space.
		secondSelectAllRow.setVisibility(View.GONE);
		
		secondPageList = (ListView) secondPage.findViewById(R.id.list);
		
		pages.add(secondPage);
	}

	/**
	 * Any value other than 1 selects the user tab: 0 gives user, 1 gives system, and 2 would also
	 * give user.
	 */
	private void updateTabs(int select) {
		userTab.setSelected(select != 1 ? true : false);
		userTabLabel.setSelected(select != 1 ? true : false);
		systemTab.setSelected(select == 1 ? true : false);
		systemTabLabel.setSelected(select == 1 ? true : false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.log("onDestroy");
		unregisterReceiver(packageReceiver);
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int pos) {
		updateTabs(pos);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_bar || id == R.id.back_btn) {
			finish();
		} else if (id == R.id.sort_bar) {
			// Created once and then reused, anchored on tabLayout and given uiHandler.
			if (sortDialog == null) {
				sortDialog = new SortPopup(this, tabLayout, uiHandler);
			}
			sortDialog.showPopup();
		} else if (id == R.id.app_tab_1) {
			pager.setCurrentItem(0);
		} else if (id == R.id.app_tab_2) {
			pager.setCurrentItem(1);
		} else if (id == R.id.select_all_box) {
            // The box's selected state, not its checked state, serves as the select-all flag, and
            // every user app's checked flag is set to match it.
            selectAllBox.setSelected(!selectAllBox.isSelected());
            Iterator<AppInfo> it1 = userApps.iterator();
            while (it1.hasNext()) {
            	AppInfo item = it1.next();
            	item.checked = selectAllBox.isSelected();
            }
            // Deselecting empties selectedApps and hides the bar. Selecting replaces selectedApps
            // with all of userApps and shows the count on the button; 12 apps formats
            // uninstall_apk with "12".
            if (!selectAllBox.isSelected()) {
            	selectedApps.clear();
            	batchBar.setVisibility(View.GONE);
            } else {
	            selectedApps.clear();
	            selectedApps.addAll(userApps);
	            batchBar.setVisibility(View.VISIBLE);
	            batchButton.setText(getString(R.string.uninstall_apk, "" + selectedApps.size()));
            }
            // The adapter stays null until it is assigned after loading.
            if (firstAdapter != null)
                firstAdapter.notifyDataSetChanged();
        } else if (id == R.id.batch_uninstall_btn) {
            // Resets the select-all flag, then unchecks each selected app and requests its
            // uninstall, in list order.
            selectAllBox.setSelected(false);
            Iterator<AppInfo> it = selectedApps.iterator();
            while (it.hasNext()) {
            	
            	AppInfo item = it.next();
            	item.checked = false;
                ShareUtils.uninstallApp(this, item.packageName);
            }
        }
	}
	
	private BroadcastReceiver packageReceiver = new PackageChangeReceiver(this);
    
    private void registerPackageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, so the filter needs this scheme to match
        // them.
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
    }

}
