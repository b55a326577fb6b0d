package com.pelnemex.phonemanager.ui.activity;

import android.view.View;

import com.pelnemex.common.storage.StoragePaths;
import com.pelnemex.mvpframe.presenter.PresenterActivity;
import com.pelnemex.phonemanager.filemanager.StorageModel;

import java.util.List;

/**
 * Storage space: the phone's or the SD card's size and use (the tabs choose which).
 */
public class SpaceActivity extends PresenterActivity<com.pelnemex.phonemanager.ui.delegate.SpaceActivity> {

    @Override
    protected Class<com.pelnemex.phonemanager.ui.delegate.SpaceActivity> getDelegateClass() {
        return com.pelnemex.phonemanager.ui.delegate.SpaceActivity.class;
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
        String path = sd && !sdPaths.isEmpty() ? sdPaths.get(0) : StoragePaths.getPhonePath();
        viewDelegate.phoneSizeView.setSelected(!sd);
        viewDelegate.sdSizeView.setSelected(sd);
        viewDelegate.showStorageInfo(StorageModel.getStorageInfo(path));
    }
}
