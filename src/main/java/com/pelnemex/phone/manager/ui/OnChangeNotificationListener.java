package com.pelnemex.phone.manager.ui;

/** Told when MyShowNotifiView switches between its shown and hidden notification. */
public interface OnChangeNotificationListener {
	void onChange(boolean hiddenShown);
}
