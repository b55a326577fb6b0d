/*
 * Only the last path segment counts, compared ignoring case, so "/b/Z.jpg" sorts after
 * "/a/x/a.jpg"; a null item becomes "null".
 */
package com.pelnemex.phone.manager.util;

import java.util.Comparator;

/** Orders photo paths by file name. */
public class ItemComparator implements Comparator<Object> {
	@Override
	public int compare(Object o1, Object o2) {
		String a = new java.io.File(String.valueOf(o1)).getName();
		String b = new java.io.File(String.valueOf(o2)).getName();
		return a.compareToIgnoreCase(b);
	}
}
