package com.media.library.model;

/**
 * A folder of media (a MediaStore bucket) or a kind of document. Dates are in seconds.
 */
public class AlbumItem {
    public String albumId;
    public String albumName;
    public String path;
    public String coverPath;
    public int count;
    public long dateAdded;
    public long dateModified;
    public boolean exists;
    public boolean writable;
}
