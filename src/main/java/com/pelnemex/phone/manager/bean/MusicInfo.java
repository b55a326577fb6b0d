package com.pelnemex.phone.manager.bean;

/** One song of the MediaStore audio table. */
public class MusicInfo {
	public long id;
	public String title;
	public String artist;
	public String path;
	public long size;
	public long duration;
	public boolean checked;

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
