/*
 * Controls the personal hotspot through HotspotManager, using the name and password that
 * AccountUtil loads, with index 0 as the name and index 1 as the password. Two panels show off and
 * on states. onCreate shows the on panel only when the hotspot is running under the saved account
 * that matches the stored one. Returning from the settings screen triggers onResume: if the
 * hotspot is running and the stored credentials differ from those shown, it stops the hotspot and
 * restarts it with the new ones.
 */
package com.pelnemex.phone.manager.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnemex.common.log.Logger;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phone.manager.hotspot.HotspotManager;
import com.pelnemex.phone.manager.util.AccountUtil;
import com.pelnemex.phone.manager.ui.HotspotSettingsChecker;

public class PersonApActivity extends Activity implements OnClickListener {
	
	private RelativeLayout backBar;
	private TextView titleText;
	private LinearLayout offPanel;
	private Button openButton;
	private LinearLayout onPanel;
	private TextView dataText;
	private TextView unitText;
	private TextView ssidValue;
	private TextView passwordValue;
	private Button closeButton;
	private RelativeLayout settingsRow;
	
	private HotspotManager hotspotManager;
	
	/**
	 * True only until the first onResume, which just fills the fields.
	 */
	private Boolean firstResume;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.person_ap_activity);
		hotspotManager = new HotspotManager(this);
		
		initViews();
		
		// getSavedAccount may return null, and the null check comes before any indexing.
		String[] accountInfo = hotspotManager.getSavedAccount();
		String[] newAccount = AccountUtil.loadAccount(this);
		if (hotspotManager.isApEnabled() && accountInfo != null &&
				accountInfo[0].equals(newAccount[0]) &&
				accountInfo[1].equals(newAccount[1])) {
			showOnPanel();
		} 
		firstResume = true;
	}

	private void initViews() {
		backBar = (RelativeLayout) findViewById(R.id.title_bar);
		backBar.setOnClickListener(this);
		
		titleText = (TextView) findViewById(R.id.titleTextView);
		titleText.setText(getString(R.string.personal_hotspot));
		
		offPanel = (LinearLayout) findViewById(R.id.person_ap_setting_summary);
		openButton = (Button) findViewById(R.id.person_ap_open_button);
		openButton.setOnClickListener(this);
		onPanel = (LinearLayout) findViewById(R.id.person_ap_setting_on_bg);
		dataText = (TextView) findViewById(R.id.person_ap_data);
		// Placeholder amount and unit shown until updated.
		dataText.setText("0.00");
		unitText = (TextView) findViewById(R.id.person_ap_data_unit);
		unitText.setText("M");
		
		ssidValue = (TextView) findViewById(R.id.person_ap_name_value);
		passwordValue = (TextView) findViewById(R.id.person_ap_password_value);
		closeButton = (Button) findViewById(R.id.person_ap_close_button);
		closeButton.setOnClickListener(this);
		settingsRow = (RelativeLayout) findViewById(R.id.person_ap_config_bg);
		settingsRow.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// After the first resume, the credentials shown are compared with the stored ones to
		// detect changes made in the settings screen.
		if (firstResume) {
			fillCredentials();
			firstResume = false;
		} else if (hotspotManager.isApEnabled()) {
			String[] account = AccountUtil.loadAccount(this);
			String accountView = ssidValue.getText().toString().trim();
			String passwordView = passwordValue.getText().toString().trim();
			if (!account[0].equals(accountView)
					|| !account[1].equals(passwordView)) {
				// The running hotspot is disabled under its saved name before restarting with the
				// new credentials.
				// No saved account when the hotspot was not started here; the shown name is used then.
				String[] saved = hotspotManager.getSavedAccount();
				hotspotManager.setApEnabled(false, saved != null ? saved[0] : accountView);
				if (hotspotManager.startAp(account[0], account[0], account[1], true)) {
					Toast.makeText(this, getString(R.string.hotspot_restart_success), 
							Toast.LENGTH_SHORT).show();
					// Refreshed only when the restart succeeds, so a failed restart leaves the old
					// values shown.
					fillCredentials();
				}
			}
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Requests a garbage collection run as the screen is destroyed.
		System.gc();
	}

	private void fillCredentials() {
		String[] account = AccountUtil.loadAccount(this);
		// Fields are filled only if both name and password are non-empty; otherwise they keep
		// their current text.
		if (!TextUtils.isEmpty(account[0]) && !TextUtils.isEmpty(account[1])) {
			ssidValue.setText(account[0]);
			passwordValue.setText(account[1]);
		}
	}

	private void showOffPanel() {
		offPanel.setVisibility(View.VISIBLE);
		onPanel.setVisibility(View.GONE);
	}

	private void showOnPanel() {
		onPanel.setVisibility(View.VISIBLE);
		offPanel.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_bar) {
			finish();
		} else if (id == R.id.person_ap_open_button) {
			// Switched before startAp returns, and back to the off panel if the start fails.
			showOnPanel();
			
			Toast.makeText(this, getString(R.string.hotspot_start_notice), 
					Toast.LENGTH_SHORT).show();
			
			String[] account = AccountUtil.loadAccount(this);
			boolean success = hotspotManager.startAp(account[0], 
					account[0], account[1], true);
			Logger.log("flag_open:" + success);
			if (success) {
				Toast.makeText(this, getString(R.string.hotspot_start_success), 
						Toast.LENGTH_SHORT).show();
			} else {
				showOffPanel();
			}
			
			// An extra notice is shown when HotspotSettingsChecker.check returns false, whether or
			// not the start succeeded.
			if (!HotspotSettingsChecker.check(this)) {
				Toast.makeText(this, getString(R.string.hotspot_start_if_success), 
						Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.person_ap_close_button) {
			// The off panel is shown whatever setApEnabled returns, after the manager is released.
			boolean success = hotspotManager.setApEnabled(false, "AirMoreAp");
			Logger.log("flag_close:" + success);
			hotspotManager.release();
			showOffPanel();
		} else if (id == R.id.person_ap_config_bg) {
			// Coming back from this screen runs onResume, which restarts the hotspot if the
			// credentials changed.
			Intent setting =  new Intent(this, SettingPersonApActivity.class);
			startActivity(setting);
		}
	}
}
