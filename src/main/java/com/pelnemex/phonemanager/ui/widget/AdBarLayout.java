/*
 * A banner bar that hosts a WebView and a close button, with its height measured as one sixth of
 * its width. initView inflates the layout, configures the WebView and starts hidden.
 * AdWebViewClient shows the bar only when a page finishes with no error reported since it started,
 * and reports each finish to the LoadingListener. Link taps that carry hit-test extra data go to
 * the listener; other navigations are URL-decoded and loaded in place. show and hide do nothing
 * when initialisation failed.
 */
package com.pelnemex.phonemanager.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelnemex.common.log.Logger;
import com.pelnemex.phone.manager.R;

import java.net.URLDecoder;

public class AdBarLayout extends RelativeLayout {
    private String TAG = "AdBarLayout";
    private AdWebViewClient webClient;
    private View adView;
    private Context context;
    private WebView webView;

    private ImageView closeButton;
    private LoadingListener loadingListener;
    /**
     * Gates show and hide; false when initView threw part way.
     */
    private boolean initialized = false;

    public AdBarLayout(Context context) {
        super(context);
        initView(context);
    }

    public AdBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AdBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        try {
            this.context = context;
            // Inflated with no parent, so its layout params come from the addView call below.
            adView = LayoutInflater.from(context).inflate(R.layout.bar_ad_layout, null);

            webView = (WebView) adView.findViewById(R.id.wv_ad);
            closeButton = (ImageView) adView.findViewById(R.id.iv_close);

            // Set before the remaining setup; if a later step throws, the catch resets it to
            // false.
            initialized = true;

            webClient = new AdWebViewClient();
            webView.setWebViewClient(webClient);
            initWebSetting(context, webView);
            clearWebCache();

            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    hide();
                    if (null != loadingListener) {
                        loadingListener.onClose();
                    }
                }
            });

            RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            addView(adView, layout);
            // Stays hidden until AdWebViewClient sees a page finish without errors.
            hide();
        } catch (Exception e) {
            Logger.error(e, TAG + " initView ex");
            initialized = false;
            // Hidden directly, since hide would return early once initialized is false.
            setVisibility(GONE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // getDefaultSize takes the spec size for EXACTLY or AT_MOST and 0 for UNSPECIFIED, so an
        // unconstrained width gives a 0×0 bar.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidthSize = getMeasuredWidth();
        // The bar's height is one sixth of its width
        int childHeightSize = getMeasuredHeight();
        // For example, a 1080 px width gives a 180 px height.
        childHeightSize = (int) (childWidthSize / 6.0f);
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        // While GONE, children get an UNSPECIFIED height spec; when visible, they are forced to
        // exactly the computed height.
        heightMeasureSpec = getVisibility() == View.GONE ? MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.UNSPECIFIED) :
                MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    private void initWebSetting(Context context, WebView mWebView) {
        WebSettings webSettings = mWebView.getSettings();
        // With no settings object the WebView keeps its defaults, and none of the options below
        // apply.
        if (null == webSettings) {
            return;
        }

        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // LOAD_NO_CACHE makes every page load fetch from the network, together with the cache
        // clearing in initView.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAppCacheEnabled(true);
        String cacheDirPath = context.getDir("cache", Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(cacheDirPath);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(true);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);

        mWebView.setInitialScale(100);
        mWebView.setDrawingCacheEnabled(true);
    }

    /**
     * Tracks one page load at a time. The flag below is reset by onPageStarted and cleared by any
     * error callback, and onPageFinished turns it into show or hide.
     */
    private class AdWebViewClient extends WebViewClient {
        private String TAG = "MyWebViewClient";
        /**
         * Set true when a page starts loading and false by any error while it loads, which makes
         * its onPageFinished hide the bar.
         */
        private boolean loadSucceeded = true;

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
            loadSucceeded = true;

            Log.d(TAG, "onPageStarted: " + loadSucceeded);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load the URL itself, which happens when the URL is
            // empty or there is no hit-test result.
            WebView.HitTestResult result = view.getHitTestResult();
            if (TextUtils.isEmpty(url) || null == result) {
                return false;
            }
            String extraData = result.getExtra();
            Log.d(TAG, "shouldOverrideUrlLoading: type=" + result.getType() + ",extra=" + extraData);
            // With no extra data, the navigation did not come from a tapped element with a target,
            // so it is decoded and loaded in this WebView.
            if (TextUtils.isEmpty(extraData)) {
                return loadDecodedUrl(view, url);
            }
            if (null != loadingListener) {
                loadingListener.onUrlClicked(url);
            }
            // true stops the WebView from navigating, leaving the clicked URL to the listener.
            return true;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);

            Log.d(TAG, "onPageFinished: " + loadSucceeded);
            // Visibility and the callback are skipped when the host context or WebView is missing.
            if (null != context && null != AdBarLayout.this.webView) {
                if (loadSucceeded) {
                    show();
                } else {
                    hide();
                }
                if (null != loadingListener) {
                    loadingListener.onLoadFinished(loadSucceeded);
                }
            }
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(webView, request, error);
            // These error callbacks can also fire for subresources, so one failed image is enough
            // to hide the bar on finish.
            loadSucceeded = false;
            Log.d(TAG, "onReceivedError: " + loadSucceeded);
        }

        @Override
        public void onReceivedHttpError(WebView mWebView, WebResourceRequest request, WebResourceResponse response) {
            super.onReceivedHttpError(mWebView, request, response);
            loadSucceeded = false;
            Log.d(TAG, "onReceivedHttpError: " + loadSucceeded);
        }

        @Override
        public void onReceivedSslError(WebView mWebView, SslErrorHandler sslHandle, SslError sslError) {
            // The base implementation cancels the load on an SSL error.
            super.onReceivedSslError(mWebView, sslHandle, sslError);

            loadSucceeded = false;
            Log.d(TAG, "onReceivedSslError: " + loadSucceeded);
        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            loadSucceeded = false;
            Log.d(TAG, "onReceivedError old: " + loadSucceeded);
        }
    }


    /**
     * Decodes percent escapes (e.g. %20 becomes a space) before loading. It returns true once
     * decoding succeeds, even when context is null and nothing loads. On a malformed escape it
     * returns false, so the WebView loads the original URL.
     */
    private boolean loadDecodedUrl(WebView view, String url) {
        try {
            url = URLDecoder.decode(url, "UTF-8");
            if (null != context) {
                view.loadUrl(url);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void clearWebCache() {
        // true also deletes cached files on disk; history is cleared so back navigation starts
        // fresh.
        webView.clearCache(true);
        webView.clearHistory();
    }

    public void show() {
        if (!initialized) {
            return;
        }
        // Both the container and the inflated child change visibility, so neither stays visible
        // alone.
        setVisibility(VISIBLE);
        adView.setVisibility(VISIBLE);

    }

    public void hide() {
        if (!initialized) {
            return;
        }
        setVisibility(GONE);
        adView.setVisibility(GONE);
    }

    /**
     * Callbacks for link taps, finished page loads (with whether any error occurred), and the
     * close button.
     */
    public interface LoadingListener {
        public void onUrlClicked(String url);

        public void onLoadFinished(boolean loadSuccess);

        public void onClose();
    }
}
