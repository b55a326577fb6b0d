package com.pelnemex.phone.manager.ui;

import android.view.View;

/** A tap on MyShowNotifiView swaps its visible and hidden layouts and tells the listener. */
class NotificationClickListener implements View.OnClickListener {
	private final MyShowNotifiView view;

	NotificationClickListener(MyShowNotifiView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		boolean showHidden = view.hiddenView.getVisibility() != View.VISIBLE;
		view.hiddenView.setVisibility(showHidden ? View.VISIBLE : View.GONE);
		view.visibleView.setVisibility(showHidden ? View.GONE : View.VISIBLE);
		if (view.changeListener != null) {
			view.changeListener.onChange(showHidden);
		}
	}
}
