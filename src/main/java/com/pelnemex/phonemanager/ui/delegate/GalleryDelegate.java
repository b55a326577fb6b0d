/*
 * Binds the photo gallery's title bar, counter, pager, bottom bar and delete control. It then
 * makes the status and navigation bars translucent on KitKat and later. The status bar spacer is
 * sized to the real status bar height. When a navigation bar exists, the bottom bar is lifted
 * above it so the delete control is not drawn under it. All of this happens once, inside
 * initViews.
 */
package com.pelnemex.phonemanager.ui.delegate;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnemex.mvpframe.view.ViewDelegate;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phonemanager.ui.watchpic.ViewPager;
import com.pelnemex.phonemanager.util.DisplayUtils;

/**
 * Extends ViewDelegate directly, not ScreenDelegate, so it handles the translucent status and
 * navigation bars itself.
 */
public class GalleryDelegate extends ViewDelegate {

    public RelativeLayout titleBar;
    public TextView backView;
    public TextView countView;
    public ViewPager viewPager;
    public RelativeLayout bottomBar;
    public TextView deleteView;

    private Activity activity;

    @Override
    public int getLayoutId() {
        return R.layout.activity_gallery;
    }

    @Override
    public void initViews() {
        super.initViews();

        activity = this.getActivity();

        // Must run before setupStatusBar, which reads bottomBar to set its margin.
        bindViews();
        setupStatusBar();
    }

    private void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = getActivity().getWindow();
            win.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            win.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            win.getAttributes().flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            // Unlike ScreenDelegate there is no null check, so this layout must contain
            // R.id.statusBar on API 19 and up.
            View statusBar = findView(R.id.statusBar);
            int statusBarHeight = DisplayUtils.getStatusBarHeight(activity);
            ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
            // This changes the existing params object in place without calling setLayoutParams, so
            // it relies on the first layout pass picking up the new height.
            layoutParams.height = statusBarHeight;
            // With a translucent navigation bar the content extends beneath it. The bottom margin
            // equals the bar height, so on a device with a bar 48 px tall the bottom bar sits 48
            // px higher.
            if (DisplayUtils.hasNavigationBar(activity)) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
                params.bottomMargin = DisplayUtils.getNavigationBarHeight(activity);
                bottomBar.setLayoutParams(params);
            }
        }
    }

    private void bindViews() {
        titleBar = (RelativeLayout) findView(R.id.rl_title_bar);
        backView = (TextView) findView(R.id.tv_back);
        countView = (TextView) findView(R.id.tv_count);
        viewPager = (ViewPager) findView(R.id.viewPager);
        bottomBar = (RelativeLayout) findView(R.id.rl_bottom_bar);
        deleteView = (TextView) findView(R.id.tv_delete);
    }

}
