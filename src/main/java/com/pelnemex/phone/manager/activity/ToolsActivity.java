/*
 * Shows a menu of tool tiles. Each tile opens another screen, opens a web address or shows a
 * loading dialog. On every resume the status banner is recomputed by comparing the account stored
 * in DeviceSession with the device's current user info: green for a match, orange otherwise. The
 * QR scanner is started for a result, but its outcome is read back from the static
 * ScanState.lastResult rather than from the returned Intent, then passed to ScanResultHandler.
 */
package com.pelnemex.phone.manager.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnemex.phone.manager.R;
import com.pelnemex.phone.manager.session.DeviceSession;
import com.pelnemex.phone.manager.ui.LoadingDialog;
import com.pelnemex.phone.manager.util.DeviceInfoUtil;
import com.pelnemex.phone.manager.util.ScanState;
import com.pelnemex.phone.manager.zxing.activity.CaptureActivity;
import com.pelnemex.phone.manager.zxing.result.ScanResultHandler;

public class ToolsActivity extends Activity implements OnClickListener {

	private LinearLayout scanLayout;

	private LinearLayout flashLayout;

	private LinearLayout webLayout;

	private LinearLayout fileLayout;

	private LinearLayout appLayout;

	private LinearLayout apLayout;

	private RelativeLayout backLayout;

	/**
	 * Request code passed when starting the scanner. onActivityResult does not compare against it,
	 * so any returning activity triggers the lastResult check.
	 */
	private int requestCode = 1;

	private LoadingDialog loadingDialog;

	private LinearLayout moreLayout;

	private DeviceSession deviceSession;

	/**
	 * Set as a side effect of isSameDevice from the stored binding. The hotspot branch relies on
	 * that call running first so that it unbinds the right account.
	 */
	private String lastAccount;

	private TextView statusText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, because Android rejects
		// the request once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tools);
		// Created before initViews and before onResume, which reads it through isSameDevice.
		deviceSession = new DeviceSession(this);
		initViews();
	}

	private void initViews() {
		loadingDialog = new LoadingDialog(this);
		backLayout = (RelativeLayout) findViewById(R.id.back);
		backLayout.setOnClickListener(this);

		scanLayout = (LinearLayout) findViewById(R.id.scan_layout);
		scanLayout.setOnClickListener(this);

		flashLayout = (LinearLayout) findViewById(R.id.flashlight_layout);
		flashLayout.setOnClickListener(this);

		webLayout = (LinearLayout) findViewById(R.id.web_layout);
		webLayout.setOnClickListener(this);

		fileLayout = (LinearLayout) findViewById(R.id.file_layout);
		fileLayout.setOnClickListener(this);

		apLayout = (LinearLayout) findViewById(R.id.hotspot_layout);
		apLayout.setOnClickListener(this);

		statusText = (TextView) findViewById(R.id.status_text);

		moreLayout = (LinearLayout) findViewById(R.id.more_rooms_layout);
		moreLayout.setOnClickListener(this);

		appLayout = (LinearLayout) findViewById(R.id.app_layout);
		appLayout.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		updateStatus(this.isSameDevice());
	}

	/**
	 * Returns true only when a binding exists, its stored info is non-null, and both of its first
	 * two entries equal the current user info. For example, stored {a, b} against current {a, c}
	 * gives false. Both arrays are assumed to hold at least two elements.
	 */
	public boolean isSameDevice() {
		boolean isSame = false;
		if (deviceSession.isBound()) {
			String[] ids = deviceSession.getBoundInfo();
			if (ids != null) {
				lastAccount = ids[0];
				// both stored entries must match the current ones
				String[] userInfo = DeviceInfoUtil.getUserInfo(this);
				if (userInfo[0].equals(ids[0])) {
					if (userInfo[1].equals(ids[1])) {
						isSame = true;
					}
				}
			}
		}
		return isSame;
	}

	private void updateStatus(boolean isSame) {
		if (isSame) {
			statusText.setText(getString(R.string.connected));
			statusText.setBackgroundColor(getResources()
					.getColor(R.color.green));
		} else {
			statusText.setText(getString(R.string.unconnect));
			statusText.setBackgroundColor(getResources().getColor(
					R.color.orange_fire_text));
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back) {
			finish();
		} else if (id == R.id.scan_layout) {
			Intent intent = new Intent(this, CaptureActivity.class);
			startActivityForResult(intent, requestCode);
		} else if (id == R.id.flashlight_layout) {
			Intent intent = new Intent(this, FlashLightActivity.class);
			startActivity(intent);
		} else if (id == R.id.web_layout) {
			// Implicit VIEW intent, so the system picks whichever app handles the ScanState.webUrl
			// address.
			Intent view_intent = new Intent();
			view_intent.setAction("android.intent.action.VIEW");
			view_intent.setData(Uri.parse(ScanState.webUrl));
			startActivity(view_intent);
		} else if (id == R.id.file_layout) {
			Intent fileIntent = new Intent(this, FileManagerActivity.class);
			startActivity(fileIntent);
		} else if (id == R.id.hotspot_layout) {
			Intent apIntent = new Intent(this, PersonApActivity.class);
			// isBound is checked first, so isSameDevice runs only for a bound session and fills
			// lastAccount before the binding is cleared for a different device.
			if (deviceSession.isBound() && !this.isSameDevice()) {
				deviceSession.setBound(false, lastAccount);
			}
			startActivity(apIntent);
		} else if (id == R.id.more_rooms_layout) {
			// This tile starts no activity; it only shows the dialog created in initViews.
			loadingDialog.show();
		} else if (id == R.id.app_layout) {
			Intent intent = new Intent(this, ManageAppActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The scan result arrives through ScanState.lastResult, not the returned Intent, and requestCode
		// and resultCode are not checked. Clearing it after handling keeps one result from being
		// handled twice.
		if (ScanState.lastResult != null) {
			ScanResultHandler.create(this, ScanState.lastResult).handle();
			ScanState.lastResult = null;
		}
	}
}
