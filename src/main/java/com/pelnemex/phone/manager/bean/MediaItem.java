package com.pelnemex.phone.manager.bean;

/** One video of the MediaStore video table. */
public class MediaItem {
	public long id;
	public String name;
	public String path;
	public long size;
	public long duration;
	public long dateModified;
	public boolean checked;

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
