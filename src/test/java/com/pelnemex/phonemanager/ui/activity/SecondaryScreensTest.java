/*
 * Opens the About, Help, Space and Feedback screens with no server behind them and checks what
 * each binds on start, plus one action on each.
 */
package com.pelnemex.phonemanager.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.format.Formatter;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnemex.common.storage.StoragePaths;
import com.pelnemex.phone.manager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** About, Help, Space and Feedback: each opens with its views bound. */
@RunWith(RobolectricTestRunner.class)
public class SecondaryScreensTest {

    @Test
    public void aboutShowsTheVersionsAndOpensTheStorePage() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Without any check, both the current version and the latest version read v1.0.
        assertEquals("v1.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("v1.0", ((TextView) activity.findViewById(R.id.tv_latest_version)).getText().toString());
        activity.findViewById(R.id.rl_rate_five).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        // The rate row opens the store page through a market: URI built from the package name.
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());
    }

    @Test
    public void helpLoadsTheHelpPage() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.fwv_webView);
        // The help page is loaded into the WebView from the activity's own HELP_URL constant.
        assertEquals(HelpActivity.HELP_URL, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void spaceShowsThePhoneStorageUse() {
        // 4096 is the block size ShadowStatFs reports by default.
        long block = 4096;
        // Registers 1000 blocks with 250 free and 250 available. Free is 250 × 4096 = 1,024,000
        // bytes and used is 750 × 4096 = 3,072,000 bytes.
        ShadowStatFs.registerStats(StoragePaths.getPhonePath(), 1000, 250, 250);
        SpaceActivity activity = Robolectric.buildActivity(SpaceActivity.class).setup().get();
        String free = Formatter.formatFileSize(activity, 250 * block);
        String used = Formatter.formatFileSize(activity, 750 * block);
        assertEquals(activity.getString(R.string.space_free, free), ((TextView) activity.findViewById(R.id.tv_free)).getText().toString());
        assertEquals(activity.getString(R.string.space_used, used), ((TextView) activity.findViewById(R.id.tv_used)).getText().toString());
        // The phone tab starts selected.
        assertTrue(activity.findViewById(R.id.tv_phone).isSelected());
        // no media in the store: all that is used counts as "other"
        assertEquals(used, ((TextView) activity.findViewById(R.id.tv_other_size)).getText().toString());
    }

    @Test
    public void feedbackNeedsAnEmailAndAMessage() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_content)).setText("It works");
        activity.findViewById(R.id.tv_send).performClick();
        assertEquals(activity.getString(R.string.feedback_required), ShadowToast.getTextOfLatestToast());
        // A refused send leaves the button enabled.
        assertTrue(activity.findViewById(R.id.tv_send).isEnabled());
    }
}
