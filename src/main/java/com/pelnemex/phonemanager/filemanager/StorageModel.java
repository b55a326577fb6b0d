package com.pelnemex.phonemanager.filemanager;

import android.os.StatFs;

/**
 * The size and free space of a storage volume.
 */
public class StorageModel {

    public static class StorageInfo {
        public long totalBytes;
        public long freeBytes;
    }

    /**
     * The volume that holds path; zero sizes when it cannot be read.
     */
    public static StorageInfo getStorageInfo(String path) {
        StorageInfo info = new StorageInfo();
        try {
            StatFs stat = new StatFs(path);
            info.totalBytes = stat.getTotalBytes();
            info.freeBytes = stat.getAvailableBytes();
        } catch (IllegalArgumentException e) {
            info.totalBytes = 0;
            info.freeBytes = 0;
        }
        return info;
    }
}
