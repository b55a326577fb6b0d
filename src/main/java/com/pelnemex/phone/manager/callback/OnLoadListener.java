package com.pelnemex.phone.manager.callback;

import java.util.ArrayList;

/** Told when a background load has its list. */
public interface OnLoadListener {
	void onLoaded(ArrayList list);
}
