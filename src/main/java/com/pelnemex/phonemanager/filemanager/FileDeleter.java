/*
 * Deletes or copies batches of FileItem entries on a background AsyncTask and reports the
 * resulting paths to a single listener. delete and copy first replace the pending list, then the
 * task walks it, recursing into directories, and adds each path removed or written to
 * deletedPaths. It then triggers a media scan of those paths, calls the listener and resets both
 * lists. Each whole task holds the pending list's monitor, so replaceItems and reset wait for a
 * running task to finish.
 */
package com.pelnemex.phonemanager.filemanager;

import android.content.Context;
import android.os.AsyncTask;

import com.pelnemex.common.file.FileOperations;
import com.pelnemex.common.file.FileUtils;
import com.pelnemex.common.file.MediaScanner;
import com.pelnemex.phonemanager.util.CacheDirs;
import com.storage.data.model.FileItem;
import com.device.data.model.FileEntry;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * 删除文件功能类
 */
public class FileDeleter<T extends FileItem> {

    public interface DeleteListener {
        /**
         * 删除完成之后回调
         *
         * @param deletedPaths 删除成功的文件路径
         */
        void onFinished(List<String> deletedPaths);
    }

    private boolean running;

    private Context context;

    private DeleteListener listener;

    List<FileItem> pending = new ArrayList<FileItem>();
    private List<String> deletedPaths = new ArrayList<String>();
    private FilenameFilter filter;

    /**
     * Holder idiom: the single instance is created on the first getInstance() call, and class
     * initialization makes that thread-safe.
     */
    private static class InstanceHolder {
        public static final FileDeleter INSTANCE = new FileDeleter();
    }

    private FileDeleter() {
    }

    public static FileDeleter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    // set the context
    public void setContext(Context context) {
        this.context = context;
    }

    public void setListener(DeleteListener listener) {
        this.listener = listener;
    }

    /**
     * 通知处理过的文件路径并回调结果
     */
    void notifyFinished(boolean deleted) {
        // The listener is handed the live deletedPaths list, which reset() clears right after this
        // returns, so a listener must use or copy it before returning. The flag is true from
        // delete and false from copy.
        if (deletedPaths.size() > 0 && context != null) {
            MediaScanner.scan(context, deletedPaths.toArray(new String[deletedPaths.size()]), deleted);
        }

        if (listener != null) {
            listener.onFinished(deletedPaths);
        }
    }

    /**
     * 清空待处理列表和结果列表
     */
    public void reset() {
        synchronized (this.pending) {
            pending.clear();
        }
        deletedPaths.clear();
        running = false;
    }

    private void runAsync(Runnable action) {
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                // The whole action holds the pending lock, so replaceItems on another thread
                // cannot change pending while the for-each loop walks it.
                synchronized (FileDeleter.this.pending) {
                    action.run();
                }
                return null;
            }
        }.execute();
    }

    /**
     * 将待处理列表中的文件复制到目标目录
     * Copies each item into targetDir, then notifies with false and resets, like the delete task.
     */
    public boolean copy(List<T> list, final String targetDir) {
        replaceItems(list);
        runAsync(new Runnable() {
            @Override
            public void run() {
                for (FileItem item : pending) {
                    copyTo(item, targetDir);
                }
                notifyFinished(false);
                reset();
            }
        });
        return true;
    }

    /**
     * Returns true as soon as the task is queued; results arrive only through the listener.
     */
    public boolean delete(List<T> list) {
        replaceItems(list);

        runAsync(new Runnable() {
            @Override
            public void run() {
                for (FileItem item : pending) {
                    deleteFile(item);
                }
                notifyFinished(true);
                reset();
            }
        });
        return true;
    }

    /**
     * 删除文件
     *
     * @param item 要删除的文件或文件夹的文件信息
     */
    private void deleteFile(FileItem item) {
        if (item != null) {
            File file = new File(item.path);

            if (!file.exists()) {
                // 文件不存在时直接记为已删除
                String path = file.getAbsolutePath();
                deletedPaths.add(path);
            } else {
                // 删除的文件存在
                if (file.isDirectory()) {
                    // 如果是文件夹，递归查找所有文件
                    final File[] files = file.listFiles(filter);
                    // Children go first because File.delete() fails on a non-empty directory. A
                    // null listing skips the recursion and leaves the children in place.
                    if (files != null) {
                        for (File child : files) {
                            if (FileUtils.isValidPath(child.getAbsolutePath())) {
                                deleteFile(FileEntry.fromFile(child));
                            }
                        }
                    }
                }
                // 如果删除失败，尝试另一种删除方式
                boolean removed = file.delete();
                // The fallback is used only for paths FileOperations reports as supported,
                // external and accessible. A directory's own path is recorded only if it was
                // removed, while each child records its own path during recursion.
                if (!removed && FileOperations.isSupported() && FileOperations.isExternalPath(item.path)) {
                    if (FileOperations.canAccess(item.path)) {
                        removed = FileOperations.delete(context, file);
                    }
                }
                // 如果这个文件删除成功
                if (removed) {
                    deletedPaths.add(file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * 复制文件或文件夹到目标目录
     */
    final void copyTo(FileItem item, String targetDir) {
        if (item != null && targetDir != null) {
            // target is targetDir joined with showName and passed through toDirPath; a directory
            // recurses with it as the new target directory for its children.
            String target = FileUtils.joinPath(targetDir, item.showName);
            target = FileUtils.toDirPath(new File(target));
            File file = new File(item.path);
            if (file.isDirectory()) {
                File[] files = file.listFiles(filter);

                if (files != null) {
                    for (File child : files) {
                        // Hidden children are skipped here, though deleteFile removes them.
                        if (!child.isHidden() && FileUtils.isValidPath(child.getAbsolutePath())) {
                            copyTo(FileEntry.fromFile(child), target);
                        }
                    }
                }
            } else {
                if (file.exists()) {
                    // copyFile returns the written path or null. On null, the FileOperations route
                    // writes to target instead, and either success is recorded in deletedPaths,
                    // which copy reports to the listener.
                    String path = CacheDirs.copyFile(item.path, targetDir);
                    if (path != null) {
                        deletedPaths.add(path);
                    } else {
                        if (FileOperations.isSupported() &&
                                FileOperations.isExternalPath(target) &&
                                FileOperations.canAccess(item.path) &&
                                FileOperations.copy(context, file, new File(target))) {
                            deletedPaths.add(target);
                        }
                    }
                }
            }
        }
    }

    /**
     * 使用新的files内容来代替列表中的文件
     *
     * @param files 文件列表
     */
    private void replaceItems(List<T> files) {
        // Duplicates are kept and each is processed; deleting the same path twice records it again
        // the second time as already gone.
        synchronized (this.pending) {
            pending.clear();
            for (T d : files) {
                pending.add(d);
            }
        }
    }
}
