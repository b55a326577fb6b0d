/*
 * An album entry for the gallery that adds a name and a list of its photos to AlbumItem.
 */
package com.pelnemex.phonemanager.ui.model;

import com.media.library.model.AlbumItem;
import com.media.library.model.PhotoItem;

import java.util.ArrayList;
import java.util.List;

public class FolderItem extends AlbumItem {

    public String name;
    /**
     * Starts empty rather than null, so callers can append photos directly.
     */
    public List<PhotoItem> children = new ArrayList<>();

    /**
     * Copies only the inherited album fields. The name and children keep their current values, so
     * they must be set separately.
     */
    public void copyFrom(AlbumItem item) {
        this.coverPath = item.coverPath;
        this.count = item.count;
        this.dateAdded = item.dateAdded;
        this.dateModified = item.dateModified;
        this.albumId = item.albumId;
        this.albumName = item.albumName;
        this.path = item.path;
    }

}
