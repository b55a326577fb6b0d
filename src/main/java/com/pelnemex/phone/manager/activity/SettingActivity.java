/*
 * Settings screen with a back row, a reset button that opens the share settings through
 * ShareUtils, an about row that shows a toast, and a version label built from IntentActions
 * constants. onResume re-checks ShareUtils.isSharing on every return to the foreground. While
 * sharing is active the hint, divider and reset row are hidden, and they reappear once it stops,
 * including after coming back from the share settings screen.
 */
package com.pelnemex.phone.manager.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnemex.phone.manager.R;
import com.pelnemex.phone.manager.util.IntentActions;
import com.pelnemex.phone.manager.util.ShareUtils;

public class SettingActivity extends Activity implements View.OnClickListener {


	private LinearLayout backButton;
	private Button resetButton;
	// 关于
	private RelativeLayout aboutRow;
	
	private TextView hintText;
	private View divider;
	private RelativeLayout resetRow;
	private TextView versionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);

		this.initViews();
		this.bindListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.updateVisibility();
	}

	private void initViews() {
		this.backButton = (LinearLayout) findViewById(R.id.setting_back_button);
		this.resetButton = (Button) this.findViewById(R.id.reset_button);
		this.aboutRow = (RelativeLayout) this.findViewById(R.id.about_row);
		this.hintText = (TextView) this.findViewById(R.id.hint_text);
		this.divider = findViewById(R.id.divider);
		this.resetRow = (RelativeLayout) this.findViewById(R.id.reset_row);
		
		this.versionText = (TextView) this.findViewById(R.id.version_text);
		// The label is the version name followed directly by the suffix, with no separator.
		this.versionText.setText(IntentActions.VERSION_NAME + IntentActions.VERSION_SUFFIX);
	}

	/**
	 * The hint, divider and reset row are shown or hidden together.
	 */
	private void updateVisibility() {
		if (ShareUtils.isSharing(SettingActivity.this)) {
			this.hintText.setVisibility(View.GONE);
			this.divider.setVisibility(View.GONE);
			this.resetRow.setVisibility(View.GONE);
		} else {
			this.hintText.setVisibility(View.VISIBLE);
			this.divider.setVisibility(View.VISIBLE);
			this.resetRow.setVisibility(View.VISIBLE);
		}
	}

	private void bindListeners() {
		this.resetButton.setOnClickListener(this);
		this.aboutRow.setOnClickListener(this);
		this.backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.setting_back_button) {
			this.finish();
		} else if (id == R.id.reset_button) {
			ShareUtils.openShareSettings(this);
		} else if (id == R.id.about_row) {
			Toast.makeText(this, getString(R.string.about_detail), Toast.LENGTH_SHORT).show();
		}

	}
}
