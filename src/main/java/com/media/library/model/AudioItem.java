package com.media.library.model;

import com.storage.data.model.FileItem;

/**
 * An audio file in MediaStore. Times are in seconds, duration in milliseconds.
 * audioType: 1 music, 2 ringtone, 3 notification, 4 alarm, 0 other.
 */
public class AudioItem extends FileItem {
    public long id;
    public long createTime;
    public String album;
    public long albumId;
    public String artist;
    public long duration;
    public int audioType;
}
