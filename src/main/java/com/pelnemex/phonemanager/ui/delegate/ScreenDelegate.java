/*
 * Base for screens whose layout may contain a statusBar spacer view. Before the subclass binds its
 * views, it makes the status bar translucent and sets the spacer's height to the status bar
 * height, so the content starts below the status bar.
 */
package com.pelnemex.phonemanager.ui.delegate;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.pelnemex.mvpframe.view.ViewDelegate;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phonemanager.util.DisplayUtils;

public abstract class ScreenDelegate extends ViewDelegate {

    @Override
    public void initViews() {
        // Runs before super.initViews so the spacer height is already set when subclasses bind
        // their views.
        adjustStatusBar();
        super.initViews();
    }

    private void adjustStatusBar() {
        View statusBar = findView(R.id.statusBar);
        // Layouts without a statusBar view, or devices below KitKat, are left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && statusBar != null) {
            WindowManager.LayoutParams windowParams = getActivity().getWindow().getAttributes();
            windowParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            int statusBarHeight = DisplayUtils.getStatusBarHeight(getActivity());
            ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
            layoutParams.height = statusBarHeight;
        }
    }

}
