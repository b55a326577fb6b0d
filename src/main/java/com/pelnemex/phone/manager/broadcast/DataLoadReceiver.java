/*
 * Routes a data-loaded broadcast to the screen this receiver was built for, choosing the refresh
 * by the integer extra "type". Each constructor fills one activity field and leaves the rest null,
 * so a receiver acts only on the type that matches its activity. The no-argument receiver ignores
 * every type.
 */
package com.pelnemex.phone.manager.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelnemex.common.log.Logger;
import com.pelnemex.phone.manager.activity.Document2Activity;
import com.pelnemex.phone.manager.activity.DocumentActivity;
import com.pelnemex.phone.manager.activity.MusicActivity;
import com.pelnemex.phone.manager.activity.PicMainActivity;
import com.pelnemex.phone.manager.activity.VideoActivity;

public class DataLoadReceiver extends BroadcastReceiver {
	private MusicActivity musicActivity;
	private DocumentActivity documentActivity;
	private Document2Activity document2Activity;
	private VideoActivity videoActivity;
	private PicMainActivity picMainActivity;
	public DataLoadReceiver(MusicActivity activity) {
		musicActivity = activity;
	}
	public DataLoadReceiver(DocumentActivity activity) {
		documentActivity = activity;
	}
	public DataLoadReceiver(Document2Activity activity) {
		document2Activity = activity;
	}
	public DataLoadReceiver(VideoActivity activity) {
		videoActivity = activity;
	}
	public DataLoadReceiver(PicMainActivity picMainActivity) {
		this.picMainActivity = picMainActivity;
	}
	public DataLoadReceiver() {
		
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("DataLoadBroadcast Action:", intent.getAction());
		// A missing extra reads as 1, which has no case below, so such a broadcast is only logged.
		int type = intent.getIntExtra("type", 1);
		Logger.log("SortHomeFragment","数据更新："+type+"加载完毕");
		// Types 2, 3, 4, 6 and 7 each call one refresh method; any other value, such as 5, passes
		// through the switch without effect.
		switch (type) {
		case 2://刷新图片加载数据显示
			if(picMainActivity != null){
				picMainActivity.initListView();
			}
			break;
		case 3://刷新音频加载数据显示
			if(musicActivity != null){
				musicActivity.showSongList();
			}
			break;
		case 4://刷新视频加载数据显示
			if(videoActivity != null){
				videoActivity.refreshList();
			}
			break;
		case 6://刷新文档加载数据显示
			if(documentActivity != null){
				documentActivity.setupList();
			}
			break;
		case 7:
			if(document2Activity != null){
				document2Activity.setupList();
			}
			break;
		}
	}
	
}
