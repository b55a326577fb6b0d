/*
 * Runs on the given looper: message 1 starts a new file scan on a fresh thread, and MSG_LOADED
 * shows the scanned files, clears the old selection and wires a tap that toggles a file and
 * updates the count, the all button and the bottom bar.
 */
package com.pelnemex.phone.manager.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelnemex.phone.manager.R;
import com.pelnemex.phone.manager.adapter.ScanResultAdapter;
import com.pelnemex.phone.manager.bean.FileInfoNew;

/**
 * The SD-card scan's handler: a media-store change (1) scans again; a finished scan (2) shows the
 * files, where a tap checks or unchecks one.
 */
class ScanHandler extends Handler {
	static final int MSG_LOADED = 2;
	private final ScanSDCardActivity activity;

	ScanHandler(ScanSDCardActivity activity, Looper looper) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			new Thread(new FileScanTask(activity)).start();
			return;
		}
		if (msg.what != MSG_LOADED) {
			return;
		}
		final ScanSDCardActivity act = activity;
		// The selection is cleared before the new list is shown, which is why the count starts at
		// "0/N".
		ScanSDCardActivity.selectedFiles.clear();
		act.fileList = act.scannedFiles;
		act.loadingIcon.stopRotation();
		act.loadingView.setVisibility(View.GONE);
		act.fileListView = (ListView) act.findViewById(R.id.file_list);
		act.fileAdapter = new ScanResultAdapter(act, act.fileList);
		act.fileListView.setAdapter(act.fileAdapter);
		act.fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FileInfoNew info = (FileInfoNew) act.fileList.get(position);
				info.setSelected(!info.isSelected());
				if (info.isSelected()) {
					ScanSDCardActivity.selectedFiles.add(info);
				} else {
					ScanSDCardActivity.selectedFiles.remove(info);
				}
				// The all button is marked while nothing is picked and the bottom bar shows only
				// while something is; with 3 of 10 picked the bar is visible and the count reads
				// "3/10".
				act.allButton.setSelected(ScanSDCardActivity.selectedFiles.isEmpty());
				act.bottomBar.setVisibility(ScanSDCardActivity.selectedFiles.isEmpty() ? View.GONE : View.VISIBLE);
				act.countText.setText(ScanSDCardActivity.selectedFiles.size() + "/" + act.fileList.size());
				act.fileAdapter.refreshSelection();
			}
		});
		act.countText.setText("0/" + act.fileList.size());
	}
}
