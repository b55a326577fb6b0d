/*
 * Shows the size and use of either the phone's storage or the first SD path, starting on the phone
 * and switching when a tab is clicked. Total and free bytes come from StorageModel. For the phone,
 * music, pictures and video are summed from media queries and documents come from MediaCounter,
 * and the used space left over is shown as other. For the SD card each of these kinds is 0, so all
 * used space shows as other.
 */
package com.pelnemex.phonemanager.ui.activity;

import android.text.format.Formatter;

import com.media.library.data.provider.PhotoProvider;
import com.media.library.data.provider.AudioQuery;
import com.media.library.data.provider.VideoProvider;
import com.phonedata.media.query.stats.MediaCounter;
import com.storage.data.model.FileItem;

import com.pelnemex.common.storage.StoragePaths;
import com.pelnemex.mvpframe.presenter.PresenterActivity;
import com.pelnemex.phonemanager.filemanager.StorageModel;

import java.util.List;

/**
 * Storage space: the phone's or the SD card's size and use (the tabs choose which).
 */
public class SpaceActivity extends PresenterActivity<com.pelnemex.phonemanager.ui.delegate.SpaceDelegate> {

    @Override
    protected Class<com.pelnemex.phonemanager.ui.delegate.SpaceDelegate> getDelegateClass() {
        return com.pelnemex.phonemanager.ui.delegate.SpaceDelegate.class;
    }

    @Override
    protected void bindEventListener() {
        super.bindEventListener();
        viewDelegate.backView.setOnClickListener(v -> finish());
        viewDelegate.phoneSizeView.setOnClickListener(v -> showVolume(false));
        viewDelegate.sdSizeView.setOnClickListener(v -> showVolume(true));
        showVolume(false);
    }

    private void showVolume(boolean sd) {
        List<String> sdPaths = StoragePaths.getSdPaths();
        // With no SD path listed, the SD tab measures the phone path instead, while the kind sizes
        // below still follow the sd flag and read 0.
        String path = sd && !sdPaths.isEmpty() ? sdPaths.get(0) : StoragePaths.getPhonePath();
        viewDelegate.phoneSizeView.setSelected(!sd);
        viewDelegate.sdSizeView.setSelected(sd);
        StorageModel.StorageInfo info = StorageModel.getStorageInfo(path);
        viewDelegate.showStorageInfo(info);
        // The media store knows the phone's shared storage; its kinds are listed for that volume.
        long music = sd ? 0 : sum(new AudioQuery(this, false).query(null, null, null, null));
        long pic = sd ? 0 : sum(new PhotoProvider(this, false).query(null, null, null, null));
        long video = sd ? 0 : sum(new VideoProvider(this, false).query(null, null, null, null));
        long doc = sd ? 0 : new MediaCounter(this, false).count(null)[1];
        // Used space minus the known kinds, floored at 0. Example: 64 GB total, 20 GB free and 30
        // GB in the known kinds leave 14 GB as other.
        long other = Math.max(0, info.totalBytes - info.freeBytes - music - pic - video - doc);
        viewDelegate.musicSizeView.setText(Formatter.formatFileSize(this, music));
        viewDelegate.picSizeView.setText(Formatter.formatFileSize(this, pic));
        viewDelegate.videoSizeView.setText(Formatter.formatFileSize(this, video));
        viewDelegate.docSizeView.setText(Formatter.formatFileSize(this, doc));
        viewDelegate.otherSizeView.setText(Formatter.formatFileSize(this, other));
    }

    private static long sum(List<? extends FileItem> items) {
        long total = 0;
        // A null result from a query adds nothing, so that kind reads 0 bytes.
        if (items != null) {
            for (FileItem item : items) {
                total += item.size;
            }
        }
        return total;
    }
}
