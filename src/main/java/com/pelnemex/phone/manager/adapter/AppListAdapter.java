/*
 * Binds an app's icon, name, version with size, and check state to a shared row layout.
 */
package com.pelnemex.phone.manager.adapter;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnemex.phone.manager.R;
import com.library.app.AppInfo;
import java.util.List;

/** Rows of an installed-apps page. */
public class AppListAdapter extends RowAdapter {
	public AppListAdapter(Context context, List items) {
		super(context, items);
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	protected void bind(Object o, ImageView icon, TextView title, TextView summary, CheckBox check) {
		AppInfo app = (AppInfo) o;
		try {
			// The package manager throws NameNotFoundException when no installed package has this
			// name; the row then gets the generic file icon.
			icon.setImageDrawable(context.getPackageManager().getApplicationIcon(app.packageName));
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			icon.setImageResource(R.drawable.old_icon_file);
		}
		title.setText(app.showName);
		summary.setText(app.version + "  " + size(app.size));
		check.setChecked(app.checked);
	}
}
