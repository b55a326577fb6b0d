package com.media.library.model;

import com.storage.data.model.FileItem;

/**
 * An image in MediaStore. Times are in seconds.
 */
public class PhotoItem extends FileItem {
    public long id;
    public long createTime;
    public int width;
    public int height;
}
