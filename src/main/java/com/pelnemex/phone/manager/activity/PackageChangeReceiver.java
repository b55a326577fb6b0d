package com.pelnemex.phone.manager.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** An app was installed or removed: the app manager reads the apps again. */
class PackageChangeReceiver extends BroadcastReceiver {
	private final ManageAppActivity activity;

	PackageChangeReceiver(ManageAppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.loadData();
	}
}
