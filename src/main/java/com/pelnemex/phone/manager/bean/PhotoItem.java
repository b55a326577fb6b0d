/*
 * One image's id, path, date taken and selection flag; only the path is set at construction.
 */
package com.pelnemex.phone.manager.bean;

/** One image of an album. */
public class PhotoItem {
	public long id;
	public String path;
	public long dateTaken;
	public boolean selected;

	public PhotoItem(String path) {
		this.path = path;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
