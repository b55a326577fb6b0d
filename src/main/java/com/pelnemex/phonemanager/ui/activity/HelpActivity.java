/*
 * Loads the bundled help page into the delegate's web view and mirrors its loading progress in a
 * progress bar. The back key first steps back through pages opened inside the web view, and closes
 * the activity only when no earlier page remains.
 */
package com.pelnemex.phonemanager.ui.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelnemex.mvpframe.presenter.PresenterActivity;

/**
 * Help: the help page (assets/help.html) in the web view, with its loading progress.
 */
public class HelpActivity extends PresenterActivity<com.pelnemex.phonemanager.ui.delegate.HelpDelegate> {
    static final String HELP_URL = "file:///android_asset/help.html";

    @Override
    protected Class<com.pelnemex.phonemanager.ui.delegate.HelpDelegate> getDelegateClass() {
        return com.pelnemex.phonemanager.ui.delegate.HelpDelegate.class;
    }

    @Override
    protected void bindEventListener() {
        super.bindEventListener();
        viewDelegate.backView.setOnClickListener(v -> finish());
        // A plain WebViewClient makes links on the help page load inside this web view rather than
        // in another app.
        viewDelegate.webView.setWebViewClient(new WebViewClient());
        viewDelegate.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                viewDelegate.progressBar.setProgress(newProgress);
                // The bar hides at 100 and shows again when a later page load reports a lower
                // value.
                viewDelegate.progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        viewDelegate.webView.loadUrl(HELP_URL);
    }

    @Override
    public void onBackPressed() {
        if (viewDelegate.webView.canGoBack()) {
            viewDelegate.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
