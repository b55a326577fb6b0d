package com.media.library.data.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.media.library.model.AlbumItem;
import com.phone.data.db.Cursors;
import com.storage.data.model.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads one kind of MediaStore rows. The flag given to the constructor and to setInternal(boolean)
 * is "internal": true reads the internal volume, false the external one. A list query returns null
 * when it finds nothing.
 */
public abstract class MediaQuery<T extends FileItem> {
    protected static final String NEWEST_FIRST = MediaStore.MediaColumns.DATE_MODIFIED + " DESC";

    protected final Context context;
    protected boolean internal;

    protected MediaQuery(Context context, boolean internal) {
        this.context = context;
        this.internal = internal;
    }

    public void setInternal(boolean internal) {
        this.internal = internal;
    }

    protected abstract Uri contentUri(boolean internal);

    /** A new item with its own columns read; the file columns are read by the caller. */
    protected abstract T newItem(Cursor c);

    public List<T> query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return read(contentUri(internal), projection, selection, selectionArgs, sortOrder, 0, Integer.MAX_VALUE);
    }

    /** The item with MediaStore id id, or null. */
    public T query(String id) {
        return first(read(contentUri(internal), null, MediaStore.MediaColumns._ID + "=?", new String[]{id}, null,
                0, 1));
    }

    /** The item at a content URI (as a media scan returns it), or null. */
    public T query(Uri uri) {
        return first(read(uri, null, null, null, null, 0, 1));
    }

    protected List<T> page(String selection, String[] args, int offset, int size) {
        return read(contentUri(internal), null, selection, args, NEWEST_FIRST, offset, size);
    }

    public int count() {
        List<T> all = query(null, null, null, null);
        return all == null ? 0 : all.size();
    }

    /** The folders (buckets) holding items, each with its item count and newest item as cover. */
    public List<AlbumItem> getAlbums() {
        List<T> items = query(null, null, null, NEWEST_FIRST);
        if (items == null) {
            return null;
        }
        Map<String, AlbumItem> albums = new LinkedHashMap<>();
        for (T item : items) {
            File dir = new File(item.path).getParentFile();
            String key = dir == null ? "" : dir.getPath();
            AlbumItem album = albums.get(key);
            if (album == null) {
                album = new AlbumItem();
                album.albumId = String.valueOf(key.toLowerCase().hashCode());
                album.albumName = dir == null ? "" : dir.getName();
                album.path = key;
                album.coverPath = item.path;
                album.dateModified = item.modifyTime;
                album.exists = dir != null && dir.exists();
                album.writable = dir != null && dir.canWrite();
                albums.put(key, album);
            }
            album.count++;
        }
        return new ArrayList<>(albums.values());
    }

    private List<T> read(Uri uri, String[] projection, String selection, String[] args, String sortOrder,
                         int offset, int size) {
        Cursor c = context.getContentResolver().query(uri, projection, selection, args, sortOrder);
        if (c == null) {
            return null;
        }
        List<T> list = new ArrayList<>();
        try {
            if (c.moveToPosition(offset)) {
                do {
                    T item = newItem(c);
                    item.path = Cursors.getString(c, MediaStore.MediaColumns.DATA);
                    item.showName = Cursors.getString(c, MediaStore.MediaColumns.DISPLAY_NAME);
                    if (item.showName == null && item.path != null) {
                        item.showName = new File(item.path).getName();
                    }
                    item.size = Cursors.getLong(c, MediaStore.MediaColumns.SIZE);
                    item.modifyTime = Cursors.getLong(c, MediaStore.MediaColumns.DATE_MODIFIED);
                    item.exists = item.path != null && new File(item.path).exists();
                    if (item.path != null) {
                        list.add(item);
                    }
                } while (list.size() < size && c.moveToNext());
            }
        } finally {
            c.close();
        }
        return list.isEmpty() ? null : list;
    }

    private static <T> T first(List<T> list) {
        return list == null ? null : list.get(0);
    }
}
