package com.device.data.model;

import com.storage.data.model.FileItem;

import java.io.File;

/**
 * A file entry: a folder listing's item or a document found in MediaStore. Times are in seconds.
 */
public class FileEntry extends FileItem {
    public long id;
    public long createTime;

    public static FileEntry fromFile(File file) {
        FileEntry item = new FileEntry();
        item.path = file.getAbsolutePath();
        item.showName = file.getName();
        item.size = file.length();
        item.modifyTime = file.lastModified() / 1000;
        item.exists = file.exists();
        return item;
    }
}
