/*
 * Lets the user grant this app access to an SD card through the Storage Access Framework tree
 * picker. start() launches it from the application context with mode 1 and resets the public
 * accessState to NORMAL. onCreate opens the picker through PermissionHelper only if the platform
 * supports it and no request is already pending. onActivityResult accepts only a tree URI for a
 * volume root other than primary storage. It persists that grant, saves the URI and sets
 * accessState to YES or NO before the activity finishes.
 */
package com.pelnemex.phone.manager.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.pelnemex.common.log.Logger;
import com.pelnemex.common.file.FileOperations;
import com.pelnemex.phonemanager.GlobalApplication;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phone.manager.ui.PermissionHelper;

public class MicrosdHostActivity extends Activity {

	/**
	 * Set when the picker is opened and cleared in onStop, so a second launch while a request is
	 * pending just closes.
	 */
	private static boolean requested = false;

	public static AccessState accessState = AccessState.NORMAL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra yields -1, which falls to the default branch and closes.
		int intent_mode = getIntent().getIntExtra("Bundle_Key", -1);
		switch (intent_mode) {
		case 1:
			if (isSupported() && !requested) {
				requested = true;
				openTreePicker();
			} else {
				closeSelf();
			}
			break;
		default:
			closeSelf();
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Makes later getIntent calls return the newest intent.
		setIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
		requested = false;
	}

	private void openTreePicker() {
		PermissionHelper.request(GlobalApplication.getAppContext(),
				new SdCardPermissionListener(this));
	}

	@SuppressLint("InlinedApi")
	final void requestTreePermission() {
		startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 1);
	}

	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == RESULT_OK && data != null) {
				// Get Uri from Storage Access Framework.
				Uri treeUri = data.getData();
				String uriPath = treeUri == null ? null : treeUri.getPath();
				Logger.log("MicrosdHostActivity", "onActivityResult uri:" + treeUri);
				Logger.log("MicrosdHostActivity", "onActivityResult path:" + uriPath);
				// Rejected cases: a null URI or path, the primary storage root "/tree/primary:",
				// and any path not ending in ":". For example, "/tree/XXXX-XXXX:" is accepted but
				// "/tree/XXXX-XXXX:Music" is rejected.
				if (treeUri == null || uriPath == null) {
					accessState = AccessState.NO;
					showFailure();
					return;
				} else if (uriPath.equals("/tree/primary:")) {
					accessState = AccessState.NO;
					showFailure();
					return;
				} else if (!uriPath.endsWith(":")) {
					accessState = AccessState.NO;
					showFailure();
					return;
				} else {
					// takePersistableUriPermission accepts only the read and write grant flags, so
					// every other flag bit is masked off.
					int takeFlags = data.getFlags();
					takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

					getContentResolver().takePersistableUriPermission(treeUri,
							takeFlags);
					
					FileOperations.saveTreeUri(this, treeUri);
					
					Toast.makeText(this, 
							R.string.sd_card_access_success, 
							Toast.LENGTH_SHORT).show();
					
					accessState = AccessState.YES;
					
					Logger.log("MicrosdHostActivity", "onActivityResult getPersistedUriPermissions():" + getContentResolver().getPersistedUriPermissions());
				}
			} else {
				accessState = AccessState.NO;
				showFailure();
				return;
			}
		}
		// Also reached for any request code other than 1.
		closeSelf();
	}

	private void showFailure() {
		Toast.makeText(MicrosdHostActivity.this, R.string.sd_card_access_fail,
				Toast.LENGTH_SHORT).show();
		closeSelf();
	}

	final void closeSelf() {
		finish();
	}

	public static void start() {
		Intent intent = new Intent(GlobalApplication.getAppContext(),
				MicrosdHostActivity.class);
		intent.putExtra("Bundle_Key", 1);
		// Starting an activity from a non-activity context requires NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		GlobalApplication.getAppContext().startActivity(intent);
		// Reset as soon as startActivity returns; the result arrives later in onActivityResult.
		accessState = AccessState.NORMAL;
	}

	/**
	 * ACTION_OPEN_DOCUMENT_TREE exists from API 21 (Lollipop).
	 */
	public static boolean isSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}
}
