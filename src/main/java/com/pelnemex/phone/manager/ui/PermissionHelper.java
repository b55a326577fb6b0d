package com.pelnemex.phone.manager.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/** Tells the listener whether the app holds the storage permission that SD-card access needs. */
public class PermissionHelper {
	public interface PermissionListener {
		void onGranted();

		void onDenied();
	}

	public static void request(Context context, PermissionListener listener) {
		if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			listener.onGranted();
		} else {
			listener.onDenied();
		}
	}
}
