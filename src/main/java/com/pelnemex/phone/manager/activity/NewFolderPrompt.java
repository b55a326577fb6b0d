/*
 * Shows a dialog with one text field and, on OK, makes a single folder of that name inside parent,
 * running onCreated only when it was made.
 */
package com.pelnemex.phone.manager.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.pelnemex.phone.manager.R;

import java.io.File;

/** The storage browsers' "new folder": asks for a name and makes the folder in the shown one. */
class NewFolderPrompt {
	static void show(final Activity activity, final String parent, final Runnable onCreated) {
		final EditText input = new EditText(activity);
		new AlertDialog.Builder(activity).setTitle(R.string.folder_new).setView(input)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The checks run in order, each with its own toast: an empty name or one
						// with a slash, then a name already in use, then a failed mkdir.
						String name = input.getText().toString().trim();
						File folder = new File(parent, name);
						if (name.length() == 0 || name.contains("/")) {
							Toast.makeText(activity, R.string.folder_name_illegal, Toast.LENGTH_SHORT).show();
						} else if (folder.exists()) {
							Toast.makeText(activity, R.string.folder_exist, Toast.LENGTH_SHORT).show();
						} else if (!folder.mkdir()) {
							Toast.makeText(activity, R.string.folder_create_failed, Toast.LENGTH_SHORT).show();
						} else {
							// Only reached after mkdir returned true, so the callback can rely on
							// the new folder being there.
							onCreated.run();
						}
					}
				}).setNegativeButton(R.string.dialog_cancel, null).show();
	}
}
