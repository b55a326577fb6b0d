package com.pelnemex.phone.manager.zxing.activity;

import android.view.View;

import com.pelnemex.phone.manager.R;

/** The torch row: works as a tap on the torch icon. */
class FlashClickListener implements View.OnClickListener {
	private final CaptureActivity activity;

	FlashClickListener(CaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onClick(activity.findViewById(R.id.qrhome_flash_img));
	}
}
