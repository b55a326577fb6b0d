/*
 * Binds the About screen's views from activity_about so AboutActivity can set the version texts
 * and attach the back, update and rate handlers. The fields stay null until initViews runs.
 */
package com.pelnemex.phonemanager.ui.delegate;

import android.app.Activity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnemex.phone.manager.R;

public class AboutDelegate extends ScreenDelegate {

    public TextView backView;
    public TextView versionView;
    public RelativeLayout updateLayout;
    public TextView latestVersionView;
    public RelativeLayout rateLayout;

    private Activity activity;

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void initViews() {
        // Runs first so ScreenDelegate sizes the status bar spacer before these views are bound.
        super.initViews();

        activity = this.getActivity();

        // Each cast assumes the layout declares that id with this view type, or the bind fails
        // with a ClassCastException.
        backView = (TextView) findView(R.id.tv_back);
        versionView = (TextView) findView(R.id.tv_version);
        updateLayout = (RelativeLayout) findView(R.id.rl_update);
        latestVersionView = (TextView) findView(R.id.tv_latest_version);
        rateLayout = (RelativeLayout) findView(R.id.rl_rate_five);
    }

}
