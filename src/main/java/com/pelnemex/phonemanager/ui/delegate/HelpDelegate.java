/*
 * Binds the help screen's back button, the web view that shows the help content, and the progress
 * bar that tracks its loading.
 */
package com.pelnemex.phonemanager.ui.delegate;

import android.app.Activity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnemex.phone.manager.R;
import com.pelnemex.phonemanager.ui.widget.FixedWebView;

public class HelpDelegate extends ScreenDelegate {

    public TextView backView;
    public FixedWebView webView;
    public ProgressBar progressBar;

    private Activity activity;

    @Override
    public int getLayoutId() {
        return R.layout.activity_help;
    }

    @Override
    public void initViews() {
        super.initViews();

        activity = this.getActivity();

        backView = (TextView) findView(R.id.tv_back);
        // The layout must declare this id as a FixedWebView, or the cast fails.
        webView = (FixedWebView) findView(R.id.fwv_webView);
        progressBar = (ProgressBar) findView(R.id.pb_progressBar);
    }

}
