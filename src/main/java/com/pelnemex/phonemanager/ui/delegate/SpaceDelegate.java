/*
 * Binds the storage space screen: the phone and SD tabs, a circular usage gauge, free and used
 * labels, and per-category size rows. initViews sets the gauge to a 0 to 100 percentage scale at
 * zero and shows zero sizes. Later, showStorageInfo replaces those values with one volume's real
 * totals and animates the gauge to the used percentage.
 */
package com.pelnemex.phonemanager.ui.delegate;

import android.app.Activity;
import android.graphics.Color;
import android.text.format.Formatter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnemex.common.storage.StoragePaths;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phonemanager.filemanager.StorageModel.StorageInfo;
import com.pelnemex.phonemanager.ui.widget.RateTextCircularProgressBar;
import com.pelnemex.phonemanager.util.DisplayUtils;

public class SpaceDelegate extends ScreenDelegate {

    public TextView backView;
    public LinearLayout headLayout;
    public TextView phoneSizeView;
    public TextView sdSizeView;
    public RateTextCircularProgressBar storageProgressBar;
    public TextView freeView;
    public TextView usedView;
    public LinearLayout musicLayout;
    public LinearLayout picLayout;
    public LinearLayout videoLayout;
    public LinearLayout docLayout;
    public LinearLayout otherLayout;
    public TextView musicSizeView;
    public TextView picSizeView;
    public TextView videoSizeView;
    public TextView docSizeView;
    public TextView otherSizeView;

    private Activity activity;

    @Override
    public int getLayoutId() {
        return R.layout.activity_space;
    }

    @Override
    public void initViews() {
        super.initViews();

        activity = this.getActivity();

        bindViews();

        // With no storages listed, the SD tab is hidden and the phone tab is disabled. Otherwise
        // the SD tab is shown and the phone tab starts selected.
        if (StoragePaths.getStorages().size() == 0) {
            sdSizeView.setVisibility(View.GONE);
            phoneSizeView.setEnabled(false);
        } else {
            sdSizeView.setVisibility(View.VISIBLE);
            phoneSizeView.setSelected(true);
        }

        storageProgressBar.getCircularProgressBar().setCircleWidth(DisplayUtils.dpToPx(activity, 2.5F));
        storageProgressBar.setTextSize(32F);
        // A max of 100 makes the progress value a used percentage.
        storageProgressBar.setMax(100);
        storageProgressBar.setProgress(0, false);
        storageProgressBar.setCircularColor(Color.parseColor("#3EC8D1"));

        // Placeholder zero sizes until showStorageInfo delivers real numbers.
        freeView.setText(activity.getString(R.string.space_free, Formatter.formatFileSize(activity, 0)));
        usedView.setText(activity.getString(R.string.space_used, Formatter.formatFileSize(activity, 0)));
    }

    private void bindViews() {
        backView = (TextView) findView(R.id.tv_back);
        headLayout = (LinearLayout) findView(R.id.ll_head);
        phoneSizeView = (TextView) findView(R.id.tv_phone);
        sdSizeView = (TextView) findView(R.id.tv_sd);
        storageProgressBar = (RateTextCircularProgressBar) findView(R.id.rtcpb);
        freeView = (TextView) findView(R.id.tv_free);
        usedView = (TextView) findView(R.id.tv_used);
        musicLayout = (LinearLayout) findView(R.id.ll_music);
        picLayout = (LinearLayout) findView(R.id.ll_pic);
        videoLayout = (LinearLayout) findView(R.id.ll_video);
        docLayout = (LinearLayout) findView(R.id.ll_doc);
        otherLayout = (LinearLayout) findView(R.id.ll_other);
        musicSizeView = (TextView) findView(R.id.tv_music_size);
        picSizeView = (TextView) findView(R.id.tv_pic_size);
        videoSizeView = (TextView) findView(R.id.tv_video_size);
        docSizeView = (TextView) findView(R.id.tv_doc_size);
        otherSizeView = (TextView) findView(R.id.tv_other_size);
    }

    /**
     * Fills the free and used labels and the gauge from one StorageInfo. Used space is derived as
     * totalBytes minus freeBytes.
     */
    public void showStorageInfo(StorageInfo info) {
        // A total of zero or less would divide by zero below, so that case shows zeros instead.
        if (info.totalBytes > 0) {
            freeView.setText(activity.getString(R.string.space_free, Formatter.formatFileSize(activity, info.freeBytes)));
            usedView.setText(activity.getString(R.string.space_used, Formatter.formatFileSize(activity, info.totalBytes - info.freeBytes)));

            // Resetting to 0 without animation makes each update animate from empty rather than
            // from the previous value.
            storageProgressBar.setProgress(0, false);
            // Multiplies by 100 before dividing so integer division does not truncate to 0. For
            // example, a total of 64,000,000,000 and free of 16,000,000,000 give 48,000,000,000 ×
            // 100 / 64,000,000,000 = 75.
            storageProgressBar.setProgress((int) ((info.totalBytes - info.freeBytes) * 100 / info.totalBytes), true);
        } else {
            freeView.setText(activity.getString(R.string.space_free, Formatter.formatFileSize(activity, 0)));
            usedView.setText(activity.getString(R.string.space_used, Formatter.formatFileSize(activity, 0)));

            storageProgressBar.setProgress(0, true);
        }
    }

}
