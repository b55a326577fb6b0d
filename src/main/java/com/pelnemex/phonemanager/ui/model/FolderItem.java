package com.pelnemex.phonemanager.ui.model;

import com.media.gallery.model.AlbumItem;
import com.media.gallery.model.PhotoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * An album plus its own name and photo list; children starts empty rather than null, so callers
 * can add items directly.
 */
public class FolderItem extends AlbumItem {

    public String name;
    public List<PhotoItem> children = new ArrayList<>();

    /**
     * Copies only the AlbumItem fields; name and children are left unchanged.
     */
    public void copyFrom(AlbumItem item) {
        this.coverPath = item.coverPath;
        this.count = item.count;
        this.dateAdded = item.dateAdded;
        this.dateModified = item.dateModified;
        this.id = item.id;
        this.displayName = item.displayName;
        this.path = item.path;
    }

}
