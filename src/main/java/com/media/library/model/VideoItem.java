package com.media.library.model;

import com.storage.data.model.FileItem;

/**
 * A video in MediaStore. Times are in seconds, duration in milliseconds.
 */
public class VideoItem extends FileItem {
    public long id;
    public long createTime;
    public long duration;
}
