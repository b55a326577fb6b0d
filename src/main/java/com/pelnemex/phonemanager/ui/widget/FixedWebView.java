package com.pelnemex.phonemanager.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that can be inflated inside AppCompat screens on Android 5.x, where the AppCompat
 * context's configuration makes WebView's resources fail to load; it is built on a context with
 * the plain configuration there.
 */
public class FixedWebView extends WebView {

    public FixedWebView(Context context) {
        super(fixed(context));
    }

    public FixedWebView(Context context, AttributeSet attrs) {
        super(fixed(context), attrs);
    }

    private static Context fixed(Context context) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            return context.createConfigurationContext(new Configuration());
        }
        return context;
    }
}
