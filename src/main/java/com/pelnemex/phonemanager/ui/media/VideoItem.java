/*
 * Binds one video list row: name, formatted duration, size, a selection marker, and a thumbnail
 * requested through ThumbnailLoader with a callback supplied by the caller. initViews must run
 * before bind, loadThumbnail or setChecked.
 */
package com.pelnemex.phonemanager.ui.media;

import android.app.Activity;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnemex.common.date.DateFormatter;
import com.pelnemex.mvpframe.view.BaseDelegate;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phonemanager.ui.thumbnail.ThumbnailLoader;

/**
 * 视频列表item
 */
public class VideoItem extends BaseDelegate {
    public ImageView radio;
    public ImageView icon;
    public TextView nameView;
    public TextView durationView;
    public TextView sizeView;
    private Activity activity;

    @Override
    public int getLayoutId() {
        return R.layout.list_item_video;
    }

    @Override
    public void initViews() {
        super.initViews();
        activity = getActivity();
        radio = (ImageView) findView (R.id.iv_radio);
        icon = (ImageView) findView(R.id.iv_item_icon);
        nameView = (TextView) findView(R.id.tv_item_name);
        durationView = (TextView) findView(R.id.tv_item_duration);
        sizeView = (TextView) findView(R.id.tv_item_size);
    }

    /**
     * The caller's thumbnailCallback is handed straight to the loader, and selectable only toggles
     * the marker's visibility.
     */
    public void bind (int position,
                      com.media.library.model.VideoItem data,
                      boolean selectable,
                      ThumbnailLoader.ThumbnailCallback thumbnailCallback) {

        if (selectable) {
            radio.setVisibility(View.VISIBLE);
        } else {
            radio.setVisibility(View.GONE);
        }

        nameView.setText(data.showName);
        durationView.setText(DateFormatter.formatDuration(data.duration));
        sizeView.setText(Formatter.formatFileSize(activity, data.size));

        // An empty path shows the default video image and clears the icon's tag.
        if (TextUtils.isEmpty(data.path)) {
            icon.setImageResource(R.mipmap.video_df);
            icon.setTag(null);
        } else {
            String tag = (String) icon.getTag();
            // A thumbnail is requested only when the icon's tag differs from the path; this method
            // reads the tag but does not write it. The default image is drawn first, so the
            // previous video's frame does not stay visible while the new one loads.
            if (!data.path.equals(tag)) {
                icon.setImageResource(R.mipmap.video_df);
                loadThumbnail(data.path, thumbnailCallback);
            }
        }
    }

    /**
     * Each call creates its own loader with LIFO order, the same settings FolderItem uses for
     * audio, video and APK icons, and loads into this row's icon.
     */
    public void loadThumbnail(String path, ThumbnailLoader.ThumbnailCallback callback) {
        ThumbnailLoader.create (3,
                ThumbnailLoader.LoadOrder.LIFO)
                .load(path, icon, callback);
    }

    public void setChecked(boolean checked) {
        radio.setSelected(checked);
    }
}
