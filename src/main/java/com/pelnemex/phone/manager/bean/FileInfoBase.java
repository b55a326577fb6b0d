package com.pelnemex.phone.manager.bean;

/**
 * Common part of a file entry in the older storage and document screens: what the file is (name,
 * path, size, dates, folder and child count) and whether the user has checked it.
 */
public class FileInfoBase {
	public String id;
	public String name;
	public String displayName;
	public String path;
	public long timestamp;
	public long size;
	public boolean isDirectory;
	public int childCount;
	public long modifyTime;
	public String modifyDate;
	private boolean checked;

	public String getPath() {
		return path;
	}

	public boolean isSelected() {
		return checked;
	}

	public void setSelected(boolean checked) {
		this.checked = checked;
	}
}
