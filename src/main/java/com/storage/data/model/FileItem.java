package com.storage.data.model;

/**
 * A file on the device. modifyTime is in seconds.
 */
public class FileItem {
    public String path;
    public String showName;
    public long size;
    public long modifyTime;
    public boolean exists;
}
