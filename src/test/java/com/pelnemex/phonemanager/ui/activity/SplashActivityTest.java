/*
 * Runs SplashActivity's start flow under Robolectric: the privacy policy dialog, the tips dialog
 * shown after declining, and the permission request. PolicyPrefs records whether the policy was
 * accepted, and granted permissions decide whether the splash opens Home directly or the
 * permission screen first. Because the splash moves on from a worker thread and a delayed post,
 * awaitStarted advances the main looper's clock until the next screen is started.
 */
package com.pelnemex.phonemanager.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.pelnemex.airmore.event.EventCenter;
import com.pelnemex.permission.ui.PermissionsActivity;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phonemanager.PolicyPrefs;
import com.pelnemex.phonemanager.util.AppConstants;
import com.pelnemex.phonemanager.view.dialog.PolicyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Idling after setup runs posted work, such as showing the policy dialog, before the test
     * looks for it.
     */
    private SplashActivity start() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Waits for the splash's worker thread and its delayed post, up to 5 s. */
    private Intent awaitStarted(Activity activity) throws InterruptedException {
        // Each round advances the main looper's clock by 100 ms to fire delayed posts, and sleeps
        // 50 ms of real time for the worker thread. A start-for-result, as used for the permission
        // screen, is checked on the activity first, then a plain start on the application. Gives
        // null if nothing was started.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).peekNextStartedActivityForResult() != null
                    ? shadowOf(activity).getNextStartedActivityForResult().intent
                    : shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private void grantPermissions() {
        // With the permissions the splash checks already granted, accepting the policy leads
        // straight to Home.
        shadowOf(app).grantPermissions(AppConstants.PermissionKeys.permission);
    }

    @Test
    public void agreeingToThePolicyAcceptsItAndOpensHome() throws Exception {
        grantPermissions();
        SplashActivity activity = start();
        // The policy has not been accepted yet, so the dialog is shown under the tag "policy".
        PolicyDialog dialog = (PolicyDialog) activity.getSupportFragmentManager().findFragmentByTag("policy");
        assertNotNull("policy dialog shown on first start", dialog);

        dialog.requireView().findViewById(R.id.btn_policy_agree).performClick();

        // Acceptance is stored as soon as the user agrees, before Home opens.
        assertFalse(PolicyPrefs.shouldShowPolicy(app));
        Intent next = awaitStarted(activity);
        assertNotNull(next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void decliningShowsTheTipsWhoseAgreeContinuesAsAgreeing() throws Exception {
        grantPermissions();
        SplashActivity activity = start();
        PolicyDialog policy = (PolicyDialog) activity.getSupportFragmentManager().findFragmentByTag("policy");
        policy.requireView().findViewById(R.id.btn_policy_disagree).performClick();
        // Runs the dismissal and the showing of the tips dialog.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull("policy dialog dismissed", activity.getSupportFragmentManager().findFragmentByTag("policy"));
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        // The tips dialog carries its text in the title view.
        assertEquals(app.getString(R.string.key_tips_content),
                ((TextView) tips.findViewById(R.id.tv_dialog_title)).getText().toString());
        assertTrue("not accepted yet", PolicyPrefs.shouldShowPolicy(app));

        // The tips dialog's positive button stores acceptance just as agreeing would.
        tips.findViewById(R.id.btn_dialog_positive).performClick();

        assertFalse(PolicyPrefs.shouldShowPolicy(app));
        assertEquals(HomeActivity.class.getName(), awaitStarted(activity).getComponent().getClassName());
    }

    @Test
    public void decliningTheTipsExitsTheApp() {
        // No permissions are granted here, but the flow ends before any check would need them.
        SplashActivity activity = start();
        PolicyDialog policy = (PolicyDialog) activity.getSupportFragmentManager().findFragmentByTag("policy");
        policy.requireView().findViewById(R.id.btn_policy_disagree).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // exitApp: the close runs at once, the process ends 500 ms later (the test's clock stays)
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_negative).performClick();

        // Declining the tips marks EventCenter as exiting, closes the dialog, and leaves the
        // policy unaccepted.
        assertTrue(EventCenter.getInstance().isExiting());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(PolicyPrefs.shouldShowPolicy(app));
        // Resets the exiting flag so it does not carry into other tests.
        EventCenter.getInstance().setExiting(false);
    }

    @Test
    public void missingPermissionsOpenThePermissionScreenAndItsResultOpensHome() throws Exception {
        // Accepting beforehand skips the policy dialog. With no permissions granted, the splash
        // requests the permission screen for a result.
        PolicyPrefs.accept();
        SplashActivity activity = start();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("policy"));

        Intent request = awaitStarted(activity);
        assertEquals(PermissionsActivity.class.getName(), request.getComponent().getClassName());

        // Even a cancelled result from the permission screen leads on to Home.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
