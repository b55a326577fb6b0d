/*
 * Reads audio rows from MediaStore's internal or external volume into AudioItems. getPage and
 * getAll keep only rows flagged as music, while getPageOfAllKinds takes every row; all are sorted
 * newest-modified first by the shared page method.
 */
package com.media.library.data.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Audio;

import com.media.library.model.AudioItem;
import com.phone.data.db.Cursors;

import java.util.List;

/**
 * Audio files in MediaStore.
 */
public class AudioQuery extends MediaQuery<AudioItem> {
    /**
     * With the argument "0" this selects rows whose is_music is not 0.
     */
    private static final String MUSIC = Audio.Media.IS_MUSIC + "!=?";

    public AudioQuery(Context context, boolean internal) {
        super(context, internal);
    }

    @Override
    protected Uri contentUri(boolean internal) {
        return internal ? Audio.Media.INTERNAL_CONTENT_URI : Audio.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected AudioItem newItem(Cursor c) {
        AudioItem item = new AudioItem();
        item.id = Cursors.getLong(c, Audio.Media._ID);
        item.createTime = Cursors.getLong(c, Audio.Media.DATE_ADDED);
        item.album = Cursors.getString(c, Audio.Media.ALBUM);
        item.albumId = Cursors.getLong(c, Audio.Media.ALBUM_ID);
        item.artist = Cursors.getString(c, Audio.Media.ARTIST);
        item.duration = Cursors.getLong(c, Audio.Media.DURATION);
        // The first set flag wins, in the order music 1, ringtone 2, notification 3, alarm 4; a
        // row flagged both ringtone and alarm gets 2, and one with no flag gets 0.
        item.audioType = Cursors.getInt(c, Audio.Media.IS_MUSIC) != 0 ? 1
                : Cursors.getInt(c, Audio.Media.IS_RINGTONE) != 0 ? 2
                : Cursors.getInt(c, Audio.Media.IS_NOTIFICATION) != 0 ? 3
                : Cursors.getInt(c, Audio.Media.IS_ALARM) != 0 ? 4 : 0;
        return item;
    }

    /** size music files from position offset. */
    public List<AudioItem> getPage(int offset, int size) {
        return page(MUSIC, new String[]{"0"}, offset, size);
    }

    /** size audio files of every kind from position offset. */
    public List<AudioItem> getPageOfAllKinds(int offset, int size) {
        return page(null, null, offset, size);
    }

    public List<AudioItem> getAll() {
        // Integer.MAX_VALUE as size reads until the cursor ends; like the pages, it returns null,
        // not an empty list, when nothing is found.
        return page(MUSIC, new String[]{"0"}, 0, Integer.MAX_VALUE);
    }
}
