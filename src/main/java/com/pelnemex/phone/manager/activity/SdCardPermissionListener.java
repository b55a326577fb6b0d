package com.pelnemex.phone.manager.activity;

import com.pelnemex.phone.manager.ui.PermissionHelper;

/** Opens the SD-card folder picker once storage access is held, else closes the host. */
class SdCardPermissionListener implements PermissionHelper.PermissionListener {
	private final MicrosdHostActivity activity;

	SdCardPermissionListener(MicrosdHostActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onGranted() {
		activity.requestTreePermission();
	}

	@Override
	public void onDenied() {
		MicrosdHostActivity.accessState = AccessState.NO;
		activity.closeSelf();
	}
}
