package com.pelnemex.phone.manager.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One photo album (a folder of images): its image paths in order, each path's PhotoItem, and
 * whether the album is checked in the album list. The album being viewed is handed to the photo
 * grid as PicMainActivity.shownAlbum.
 */
public class AlbumGroup {
	public String name;
	public String folder;
	public ArrayList<String> paths = new ArrayList<String>();
	private final Map<String, PhotoItem> photoMap = new HashMap<String, PhotoItem>();
	public boolean selected;

	public void add(PhotoItem item) {
		paths.add(item.path);
		photoMap.put(item.path, item);
	}

	public List<String> getKeys() {
		return paths;
	}

	public Map<String, PhotoItem> getPhotoMap() {
		return photoMap;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
