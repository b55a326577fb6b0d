/*
 * Checks the presenter-activity wiring on ImageGalleryActivity. After a full Robolectric setup,
 * the view delegate exists and is the same object as the presenter. Its root view is the content
 * view's first child, it knows its activity, and the activity is on top of ActivityStackManager. A
 * click on the back view finishes the screen, and destroying it removes it from the stack.
 */
package com.pelnemex.mvpframe.presenter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.base.app.manager.ActivityStackManager;
import com.pelnemex.phonemanager.ui.activity.ImageGalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PresenterActivityTest {

    @Test
    public void theScreenShowsItsDelegateWithListenersBoundAndLeavesTheActivityStack() {
        // The photo list is static, so it is cleared first in case an earlier test left one.
        ImageGalleryActivity.setPhotoList(null);
        ActivityController<ImageGalleryActivity> controller = Robolectric.buildActivity(ImageGalleryActivity.class).setup();
        ImageGalleryActivity activity = controller.get();

        assertNotNull(activity.viewDelegate);
        assertSame(activity.viewDelegate, activity.presenter);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(activity.viewDelegate.getRootView(), content.getChildAt(0));
        assertSame(activity, activity.viewDelegate.getActivity());
        // The activity joins the stack while it is created, so it is the current one until
        // destroyed.
        assertSame(activity, ActivityStackManager.getInstance().currentActivity());

        // bindEventListener ran after the views were found: the back view closes the screen
        assertTrue(activity.viewDelegate.backView.performClick());
        assertTrue(activity.isFinishing());
        controller.destroy();
        // Destroy is what removes the activity; finishing alone is not checked for this.
        assertFalse(ActivityStackManager.getInstance().getActivityList().contains(activity));
    }
}
