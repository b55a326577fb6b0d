package com.pelnemex.phonemanager.filemanager;

import com.storage.data.model.FileItem;

/**
 * 将待处理列表中的文件复制到目标目录
 */
class FileDeleter$1 implements Runnable {
    FileDeleter<?> deleter;
    String targetDir;

    /**
     * Copies each pending item into targetDir, then notifies with false and resets, like the
     * delete task.
     */
    @Override
    public void run() {
        for (FileItem item : deleter.pending) {
            deleter.copyTo(item, targetDir);
        }
        deleter.notifyFinished(false);
        deleter.reset();
    }
}
