/*
 * Reads videos from MediaStore's internal or external volume into VideoItems, adding the duration
 * and date added to the shared file columns, and lists them newest-modified first.
 */
package com.media.library.data.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Video;

import com.media.library.model.VideoItem;
import com.phone.data.db.Cursors;

import java.util.List;

/**
 * Videos in MediaStore.
 */
public class VideoProvider extends MediaQuery<VideoItem> {

    public VideoProvider(Context context, boolean internal) {
        super(context, internal);
    }

    @Override
    protected Uri contentUri(boolean internal) {
        return internal ? Video.Media.INTERNAL_CONTENT_URI : Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected VideoItem newItem(Cursor c) {
        VideoItem item = new VideoItem();
        item.id = Cursors.getLong(c, Video.Media._ID);
        item.createTime = Cursors.getLong(c, Video.Media.DATE_ADDED);
        item.duration = Cursors.getLong(c, Video.Media.DURATION);
        return item;
    }

    /** size videos from position offset. */
    public List<VideoItem> getPage(int offset, int size) {
        // offset counts cursor rows, including those dropped for lacking a path; an offset past
        // the end gives null.
        return page(null, null, offset, size);
    }

    public List<VideoItem> queryAll() {
        // Same as getPage(0, Integer.MAX_VALUE): every video, or null when there are none.
        return page(null, null, 0, Integer.MAX_VALUE);
    }
}
