package com.pelnemex.phone.manager.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.LinearLayout;

import com.pelnemex.phone.manager.R;
import com.pelnemex.phone.manager.util.ShareUtils;

import java.util.List;

/**
 * The storage browsers' "home": lists the storage roots; the chosen root is posted to the
 * handler as message MSG_HOME with the path as obj.
 */
public class HomeDialog {
	public static final int MSG_HOME = 101;

	private final Activity activity;
	private final LinearLayout container;
	private final Handler handler;

	public HomeDialog(Activity activity, LinearLayout container, Handler handler) {
		this.activity = activity;
		this.container = container;
		this.handler = handler;
	}

	public void show() {
		final List<String> roots = ShareUtils.getStorageList();
		new AlertDialog.Builder(activity).setTitle(R.string.home_title)
				.setItems(roots.toArray(new String[0]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						handler.obtainMessage(MSG_HOME, roots.get(which)).sendToTarget();
					}
				}).show();
	}
}
