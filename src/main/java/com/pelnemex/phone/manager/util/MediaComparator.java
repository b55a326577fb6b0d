package com.pelnemex.phone.manager.util;

import com.pelnemex.phone.manager.bean.MediaItem;

import java.util.Comparator;

/** Orders videos newest first. */
public class MediaComparator implements Comparator<Object> {
	@Override
	public int compare(Object o1, Object o2) {
		// The arguments are swapped so the larger dateModified comes first. Any item that is not a
		// MediaItem throws ClassCastException.
		return Long.compare(((MediaItem) o2).dateModified, ((MediaItem) o1).dateModified);
	}
}
