/*
 * Edits the hotspot name and password. The fields are prefilled from AccountUtil.loadAccount, and
 * a valid pair is saved through AccountUtil.saveAccount before the screen closes. Invalid input
 * shows a toast and keeps the screen open.
 */
package com.pelnemex.phone.manager.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnemex.phone.manager.R;
import com.pelnemex.phone.manager.util.AccountUtil;

/**
 * 热点名称与密码设置
 */
public class SettingPersonApActivity extends Activity implements View.OnClickListener {

	private RelativeLayout backButton;
	private TextView titleText;
	private EditText ssidInput;
	private EditText passwordInput;
	private Button saveButton;
	/**
	 * Index 0 holds the hotspot name and index 1 the password, as used when the inputs are filled.
	 */
	private String[] savedConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_person_ap);
		this.initViews();
	}

	private void initViews() {
		this.backButton = (RelativeLayout) this.findViewById(R.id.back_button);
		this.backButton.setOnClickListener(this);

		this.titleText = (TextView) this.findViewById(R.id.title_text);
		this.titleText.setText(this.getString(R.string.share_mode_title));
		this.ssidInput = (EditText) this.findViewById(R.id.ssid_edittext);
		this.passwordInput = (EditText) this.findViewById(R.id.ap_password);
		this.savedConfig = AccountUtil.loadAccount(this);
		this.ssidInput.setText(savedConfig[0]);
		this.passwordInput.setText(savedConfig[1]);
		this.saveButton = (Button) this.findViewById(R.id.save_button);
		this.saveButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.back_button) {
			this.finish();
		} else if (id == R.id.save_button) {
			String ssidStr = ssidInput.getText().toString();
			String passwordStr = passwordInput.getText().toString();
			// The checks run in order and the first failure shows its toast without saving: empty
			// name, name longer than 32 characters (e.g. 33 is rejected), then empty password.
			if (ssidStr == null || ssidStr.equals("")) {
				Toast.makeText(this, this.getString(R.string.ssid_invalid), Toast.LENGTH_SHORT).show();
			} else if (ssidStr.length() > 32) {
				Toast.makeText(this, this.getString(R.string.ssid_maxlength), Toast.LENGTH_SHORT).show();
			} else if (passwordStr == null || passwordStr.equals("")) {
				Toast.makeText(this, this.getString(R.string.password_invalid), Toast.LENGTH_SHORT).show();
			} else {
				AccountUtil.saveAccount(this, ssidStr, passwordStr);

				this.finish();
			}
		}
	}
}
