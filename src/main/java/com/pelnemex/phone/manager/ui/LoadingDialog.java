package com.pelnemex.phone.manager.ui;

import android.app.Activity;
import android.app.ProgressDialog;

import com.pelnemex.phone.manager.R;

/** A spinner dialog with the "loading" text. */
public class LoadingDialog extends ProgressDialog {
	public LoadingDialog(Activity activity) {
		super(activity);
		setMessage(activity.getString(R.string.loading));
	}
}
