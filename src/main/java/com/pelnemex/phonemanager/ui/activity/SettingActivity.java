/*
 * Lets the user change the app's settings. Each toggle flips its view's selected state and stores
 * it in the matching AppSettings flag. The storage row starts SelectPathActivity for a result, and
 * two other rows open system settings screens. The cache folder's size is summed recursively when
 * the screen is bound, and again right after the cache is cleared.
 */
package com.pelnemex.phonemanager.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;

import com.pelnemex.mvpframe.presenter.PresenterActivity;
import com.pelnemex.phonemanager.data.AppSettings;
import com.pelnemex.phonemanager.util.CacheDirs;

import java.io.File;

/**
 * The settings: the three toggles of AppSettings, the save folder (picked in SelectPathActivity),
 * clearing the cache, and the system screens for USB debugging and notification access.
 */
public class SettingActivity extends PresenterActivity<com.pelnemex.phonemanager.ui.delegate.SettingDelegate> {
    /**
     * The request code that onActivityResult checks to recognise the reply from the folder picker.
     */
    private static final int REQUEST_PATH = 1;

    @Override
    protected Class<com.pelnemex.phonemanager.ui.delegate.SettingDelegate> getDelegateClass() {
        return com.pelnemex.phonemanager.ui.delegate.SettingDelegate.class;
    }

    @Override
    protected void bindEventListener() {
        super.bindEventListener();
        viewDelegate.backView.setOnClickListener(v -> finish());
        viewDelegate.hiddenFilesToggle.setOnClickListener(v -> {
            // The view's selected state holds the toggle's value. It is flipped first and then
            // stored, so the display and AppSettings agree.
            v.setSelected(!v.isSelected());
            AppSettings.getInstance().setDisplayHiddenFiles(v.isSelected());
        });
        viewDelegate.autoUpdateToggle.setOnClickListener(v -> {
            v.setSelected(!v.isSelected());
            AppSettings.getInstance().setAutoCheckVersion(v.isSelected());
        });
        viewDelegate.errorReportToggle.setOnClickListener(v -> {
            v.setSelected(!v.isSelected());
            AppSettings.getInstance().setPostCrashLog(v.isSelected());
        });
        viewDelegate.defaultStorageLayout.setOnClickListener(
                v -> startActivityForResult(new Intent(this, SelectPathActivity.class), REQUEST_PATH));
        viewDelegate.clearCacheLayout.setOnClickListener(v -> {
            // Only the folder's contents are removed. The size is measured again afterwards, so
            // the label shows whatever remains.
            delete(new File(CacheDirs.cacheDir));
            showCacheSize();
        });
        viewDelegate.usbDebuggingLayout.setOnClickListener(
                v -> open(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
        viewDelegate.desktopNotificationLayout.setOnClickListener(
                v -> open(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
        showCacheSize();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The path is saved only for this request code with result code 1, a non-null intent and a
        // non-empty path. Anything else leaves the setting unchanged.
        if (requestCode == REQUEST_PATH && resultCode == 1 && data != null) {
            String path = data.getStringExtra("path");
            if (!TextUtils.isEmpty(path)) {
                AppSettings.getInstance().setAppSaveRootPath(path);
                viewDelegate.appRootPathView.setText(path);
            }
        }
    }

    private void showCacheSize() {
        viewDelegate.cacheSizeView.setText(Formatter.formatFileSize(this, size(new File(CacheDirs.cacheDir))));
    }

    private void open(String action) {
        try {
            // If no activity handles the action, startActivity throws ActivityNotFoundException,
            // and its message is shown instead.
            startActivity(new Intent(action));
        } catch (ActivityNotFoundException e) {
            viewDelegate.showMessage(e.getMessage());
        }
    }

    private static long size(File file) {
        // listFiles returns null for a plain file or an unreadable path, which ends the recursion:
        // a file adds its length and anything else adds 0. Example: files of 10 and 20 bytes plus
        // a subfolder holding 5 bytes total 35.
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long total = 0;
        for (File child : children) {
            total += size(child);
        }
        return total;
    }

    /**
     * Deletes what the folder holds; the folder stays.
     */
    private static void delete(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Each child is emptied first, because File.delete removes a directory only when
                // it is empty.
                delete(child);
                child.delete();
            }
        }
    }
}
