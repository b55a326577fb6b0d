package com.pelnemex.phone.manager.ui;

import android.app.Activity;
import android.os.Handler;

/** The SD browser's file-operation dialog; the browser only creates it. */
public class FileOperationDialog {
	final Activity activity;
	final Handler handler;

	public FileOperationDialog(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}
}
