/*
 * Serves audio and video lists from media queries, reusing one AudioQuery and one VideoProvider
 * across calls. Audio is paged 200 rows at a time, newest modified first, while video is returned
 * in one call. When refreshDifferent is set, entries whose files no longer exist are dropped from
 * the returned list and their paths are passed to MediaScanner.scanFiles.
 */
package com.pelnemex.phonemanager.data;

import android.content.Context;

import com.pelnemex.common.file.MediaScanner;
import com.media.library.model.AudioItem;
import com.media.library.model.VideoItem;
import com.media.library.data.provider.AudioQuery;
import com.media.library.data.provider.VideoProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体列表缓存
 */
public class MediaCache {

    private static class InstanceHolder {
        public static final MediaCache INSTANCE = new MediaCache();
    }

    public static MediaCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private AudioQuery dbHelper;
    private VideoProvider mediaDbHelper;

    private MediaCache() {
    }

    /**
     * The helper is created on first use with that call's context; later calls reuse it and only
     * change its internal flag, so a new context is ignored.
     */
    private AudioQuery getDbHelper(Context context, boolean internal) {
        if (dbHelper == null) {
            dbHelper = new AudioQuery(context, internal);
        } else {
            dbHelper.setInternal(internal);
        }
        return dbHelper;
    }

    private VideoProvider getMediaHelper(Context context, boolean internal) {
        if (mediaDbHelper == null) {
            mediaDbHelper = new VideoProvider(context, internal);
        } else {
            mediaDbHelper.setInternal(internal);
        }
        return mediaDbHelper;
    }

    private final String pageQueryFormat = "date_modified desc limit 200 offset %s";

    /**
     * 分页查询
     */
    public List<AudioItem> queryPage(Context context, int page, boolean refreshDifferent) {
        // The page index becomes a row offset: page 0 covers rows 0–199, and page 2 gives offset
        // 400.
        String limit = pageQueryFormat.replace("%s", "" + page * 200);
        List<AudioItem> list = getDbHelper(context, false).query(null, null, null, limit);
        // A null or empty result is returned unchanged.
        if (list != null && list.size() != 0) {
            // 本地和数据库中文件不一致时去掉
            if (refreshDifferent) {
                List<AudioItem> ghost = new ArrayList<>();
                List<String> ghostPath = new ArrayList<>();
                for (AudioItem item : list) {
                    // Stale items are collected during the loop and removed afterwards, because
                    // removing them from the list while iterating over it would throw.
                    if (!item.exists) {
                        ghost.add(item);
                        ghostPath.add(item.path);
                    }
                }
                if (ghost.size() > 0) {
                    list.removeAll(ghost);
                    // The returned page can therefore hold fewer than 200 items, while the offset
                    // of the next page still advances by 200.
                    MediaScanner.scanFiles(context, ghostPath.toArray(new String[ghostPath.size()]), true);
                }
            }
        }
        return list;
    }

    /**
     * 本地和数据库中文件不一致时去掉
     */
    public List<VideoItem> listMedia(Context context, boolean refreshDifferent) {
        // Unlike queryPage, this loads every video row in one call, with no paging.
        List<VideoItem> list = getMediaHelper(context, false).queryAll();
        if (list != null && list.size() != 0) {
            // 本地和数据库中文件不一致时去掉
            if (refreshDifferent) {
                List<VideoItem> ghost = new ArrayList<>();
                List<String> ghostPath = new ArrayList<>();
                for (VideoItem item : list) {
                    if (!item.exists) {
                        ghost.add(item);
                        ghostPath.add(item.path);
                    }
                }
                if (ghost.size() > 0) {
                    list.removeAll(ghost);
                    MediaScanner.scanFiles(context, ghostPath.toArray(new String[ghostPath.size()]), true);
                }
            }
        }
        return list;
    }

}
