package com.pelnemex.phone.manager.activity;

import com.library.app.AppInfo;
import com.library.app.AppInfoReader;

import java.util.ArrayList;
import java.util.List;

/** Reads the installed apps, split into user and system apps, and hands both to the screen's handler. */
class AppLoadRunnable implements Runnable {
	private final ManageAppActivity activity;

	AppLoadRunnable(ManageAppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		List<AppInfo> user = new ArrayList<AppInfo>();
		List<AppInfo> system = new ArrayList<AppInfo>();
		for (AppInfo app : new AppInfoReader(activity).getInstalledApps()) {
			(app.appType == 1 ? system : user).add(app);
		}
		activity.uiHandler.obtainMessage(ManageAppHandler.MSG_LOADED, new Object[] { user, system }).sendToTarget();
	}
}
