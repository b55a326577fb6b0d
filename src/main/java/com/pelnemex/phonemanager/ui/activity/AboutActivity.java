package com.pelnemex.phonemanager.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.pelnemex.mvpframe.presenter.PresenterActivity;
import com.pelnemex.phonemanager.GlobalApplication;
import com.pelnemex.phonemanager.data.UpdateChecker;

/**
 * About: the installed and the latest known version, the update check and the store page.
 */
public class AboutActivity extends PresenterActivity<com.pelnemex.phonemanager.ui.delegate.AboutDelegate> {

    @Override
    protected Class<com.pelnemex.phonemanager.ui.delegate.AboutDelegate> getDelegateClass() {
        return com.pelnemex.phonemanager.ui.delegate.AboutDelegate.class;
    }

    @Override
    protected void bindEventListener() {
        super.bindEventListener();
        String version = GlobalApplication.getVersionName();
        viewDelegate.versionView.setText("v" + version);
        viewDelegate.latestVersionView.setText("v" + UpdateChecker.getLatestVersion(version));
        viewDelegate.backView.setOnClickListener(v -> finish());
        // Not an automatic check, so UpdateChecker also says when this is already the newest version.
        viewDelegate.updateLayout.setOnClickListener(v -> new UpdateChecker(this).checkUpdate(false));
        viewDelegate.rateLayout.setOnClickListener(v -> {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e) {
                viewDelegate.showMessage(e.getMessage());
            }
        });
    }
}
