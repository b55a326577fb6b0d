/*
 * Binds the settings screen's rows and toggles, then fills them from the AppSettings singleton.
 * That way each toggle shows its saved on/off state as soon as the screen opens. The save path
 * falls back to a default when none is stored. Click handling and writing changed values back are
 * left to the owning screen.
 */
package com.pelnemex.phonemanager.ui.delegate;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnemex.phone.manager.R;
import com.pelnemex.phonemanager.data.AppSettings;
import com.pelnemex.phonemanager.util.CacheDirs;

public class SettingDelegate extends ScreenDelegate {

    public TextView backView;

    public RelativeLayout usbDebuggingLayout;
    public RelativeLayout defaultStorageLayout;
    public RelativeLayout clearCacheLayout;
    public RelativeLayout desktopNotificationLayout;
    public View hiddenFilesToggle;
    public View autoUpdateToggle;
    public View errorReportToggle;
    public TextView cacheSizeView;
    public TextView appRootPathView;

    private Activity activity;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initViews() {
        super.initViews();

        activity = this.getActivity();

        // The back view is bound separately here; every other view is bound in bindViews.
        backView = (TextView) findView(R.id.tv_back);

        bindViews();

        // Must come after bindViews, because loadSettings writes into the toggle and path views
        // bound there.
        loadSettings();
    }

    private void bindViews() {
        usbDebuggingLayout = (RelativeLayout) findView(R.id.rl_usb_debugging);
        defaultStorageLayout = (RelativeLayout) findView(R.id.rl_default_storage);
        clearCacheLayout = (RelativeLayout) findView(R.id.rl_clear_cache);
        desktopNotificationLayout = (RelativeLayout) findView(R.id.rl_desktop_notification);
        cacheSizeView = (TextView) findView(R.id.tv_cache_size);
        hiddenFilesToggle = findView(R.id.toggle_display_hidden_files);
        autoUpdateToggle = findView(R.id.toggle_auto_check_update);
        errorReportToggle = findView(R.id.toggle_send_error_report);
        appRootPathView = (TextView) findView(R.id.tv_app_root_path);
        // A TextView must be selected for a marquee ellipsize to scroll, which lets a long path
        // stay readable on one line.
        appRootPathView.setSelected(true);
    }

    private void loadSettings() {
        // Each toggle shows on or off through its selected state rather than a checked state.
        hiddenFilesToggle.setSelected(AppSettings.getInstance().isDisplayHiddenFiles());
        autoUpdateToggle.setSelected(AppSettings.getInstance().isAutoCheckVersion());
        errorReportToggle.setSelected(AppSettings.getInstance().isPostCrashLog());
        String appRootPath = AppSettings.getInstance().getAppSaveRootPath();
        // A null or empty saved path displays CacheDirs.DEFAULT_PATH instead of a blank field.
        if (TextUtils.isEmpty(appRootPath)) {
            appRootPathView.setText(CacheDirs.DEFAULT_PATH);
        } else {
            appRootPathView.setText(appRootPath);
        }
    }

}
