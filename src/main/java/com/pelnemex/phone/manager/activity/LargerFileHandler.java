/*
 * Builds the large-file screen each time MSG_LOADED arrives: it hides the spinner, puts a fresh
 * adapter over the current fileList, wires row taps to toggle the selection, and sets the empty
 * view and the selected/total counter. A new adapter is made on every message because
 * LargerFileLoadCallback can replace fileList with another list object.
 */
package com.pelnemex.phone.manager.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelnemex.phone.manager.R;
import com.pelnemex.phone.manager.adapter.LargeFileAdapter;
import com.pelnemex.phone.manager.bean.FileInfoNew;
import com.pelnemex.phone.manager.ui.RotateIcon;

/** Shows the large files once they are found (message 2): the list, the count, or the empty view. */
class LargerFileHandler extends Handler {
	static final int MSG_LOADED = 2;
	private final LargerFileActivity activity;

	LargerFileHandler(LargerFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Other message codes are ignored.
		if (msg.what != MSG_LOADED) {
			return;
		}
		final LargerFileActivity act = activity;
		act.loadingIcon = (RotateIcon) act.findViewById(R.id.loading_icon);
		act.loadingIcon.stopRotation();
		act.loadingIcon.setVisibility(View.GONE);
		act.displayList = act.fileList;
		act.listView = (ListView) act.findViewById(R.id.filelist);
		// A new adapter is made instead of refreshing the old one, since the old one may still
		// hold the previous list.
		act.fileAdapter = new LargeFileAdapter(act, act.fileList);
		act.listView.setAdapter(act.fileAdapter);
		act.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// act.fileList is read at tap time, so a tap follows a list that was replaced
				// later.
				FileInfoNew info = (FileInfoNew) act.fileList.get(position);
				info.setSelected(!info.isSelected());
				if (info.isSelected()) {
					LargerFileActivity.selectedFiles.add(info);
				} else {
					LargerFileActivity.selectedFiles.remove(info);
				}
				act.selectAllRow.setSelected(LargerFileActivity.selectedFiles.isEmpty());
				// The counter reads selected/total, so 2 of 10 files checked shows 2/10.
				act.countText.setText(LargerFileActivity.selectedFiles.size() + "/" + act.fileList.size());
				act.fileAdapter.notifyDataSetChanged();
			}
		});
		// The empty view shows only when the search found nothing.
		act.emptyView.setVisibility(act.fileList.isEmpty() ? View.VISIBLE : View.GONE);
		act.countText.setText(LargerFileActivity.selectedFiles.size() + "/" + act.fileList.size());
	}
}
