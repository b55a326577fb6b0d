package com.pelnemex.phone.manager.util;

import com.pelnemex.phone.manager.bean.FileInfoNew;

import java.util.Comparator;

/**
 * Orders a folder listing, folders first: 0 by name, 1 by date (newest first), 2 by size (largest
 * first), 3 by type. The two storage browsers fill the name as displayName or fileName.
 */
public class FileComparator implements Comparator<Object> {
	public static final int BY_NAME = 0;
	public static final int BY_DATE = 1;
	public static final int BY_SIZE = 2;
	public static final int BY_TYPE = 3;

	private final int sortType;

	public FileComparator(int sortType) {
		this.sortType = sortType;
	}

	@Override
	public int compare(Object o1, Object o2) {
		FileInfoNew a = (FileInfoNew) o1;
		FileInfoNew b = (FileInfoNew) o2;
		if (a.isDirectory != b.isDirectory) {
			return a.isDirectory ? -1 : 1;
		}
		switch (sortType) {
		case BY_DATE:
			return Long.compare(b.modifyTime, a.modifyTime);
		case BY_SIZE:
			return Long.compare(b.size, a.size);
		case BY_TYPE:
			int c = FileInfoHelper.extension(name(a)).compareTo(FileInfoHelper.extension(name(b)));
			return c != 0 ? c : name(a).compareToIgnoreCase(name(b));
		default:
			return name(a).compareToIgnoreCase(name(b));
		}
	}

	private static String name(FileInfoNew info) {
		return info.displayName != null ? info.displayName : info.fileName;
	}
}
