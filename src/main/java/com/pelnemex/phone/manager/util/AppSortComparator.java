/*
 * Compares two AppInfo objects for sorting app lists. The constructor's sortType picks a single
 * key with no tie-breaker, so apps with equal size or install time compare as equal.
 */
package com.pelnemex.phone.manager.util;

import com.library.app.AppInfo;

import java.util.Comparator;

/** Orders apps: 1 by size (largest first), 2 by install time (newest first), else by name. */
public class AppSortComparator implements Comparator<Object> {
	public static final int BY_SIZE = 1;
	public static final int BY_DATE = 2;
	public static final int BY_NAME = 4;

	private final int sortType;

	public AppSortComparator(int sortType) {
		this.sortType = sortType;
	}

	@Override
	public int compare(Object o1, Object o2) {
		AppInfo a = (AppInfo) o1;
		AppInfo b = (AppInfo) o2;
		switch (sortType) {
		case BY_SIZE:
			return Long.compare(b.size, a.size);
		case BY_DATE:
			return Long.compare(b.installTime, a.installTime);
		// Any sortType other than 1 or 2 lands here, including BY_NAME's 4 and also 0 or 3.
		// String.valueOf turns a null showName into the text "null" instead of throwing.
		default:
			return String.valueOf(a.showName).compareToIgnoreCase(String.valueOf(b.showName));
		}
	}
}
