/*
 * Checks MicrosdHostActivity, which shows a dialog on opening and, when the dialog is confirmed,
 * asks the system picker for a document tree; the tree it gets back sets the static authResult.
 * The blocking waitForAuthorization call is run on a second thread while the test opens the screen
 * that call starts and answers its dialog, and it is also tested with no answer at all. Every
 * controller opened is kept so that closeScreens can stop and destroy it after the test.
 */
package com.pelnemex.phonemanager.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.pelnemex.phone.manager.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MicrosdHostActivityTest {
    /**
     * Every screen the test has opened, in order, for closeScreens.
     */
    private final List<ActivityController<MicrosdHostActivity>> controllers = new ArrayList<>();

    private MicrosdHostActivity open(Intent intent) {
        ActivityController<MicrosdHostActivity> controller = Robolectric.buildActivity(MicrosdHostActivity.class, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    private MicrosdHostActivity open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), MicrosdHostActivity.class).putExtra("Bundle_Key", 1));
    }

    /** The screen is stopped, as the system does once it finished; that lets the next request show its dialog. */
    @After
    public void closeScreens() {
        // Each screen is paused, stopped and destroyed in the order it was opened.
        for (ActivityController<MicrosdHostActivity> controller : controllers) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void grantingAnSdCardRootAuthorises() {
        MicrosdHostActivity activity = open();
        // The dialog is already showing after setup, before any tap.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_dialog_positive).performClick();

        // Confirming launches the tree picker for a result; that request is answered below the way
        // the system would answer it.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.getAction());
        // A tree id naming a volume such as 1A2B-3C4D counts as an SD card root, so the answer is
        // YES and the screen finishes.
        Intent granted = new Intent().setData(Uri.parse("content://com.android.externalstorage.documents/tree/1A2B-3C4D%3A"));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, granted);

        assertEquals(MicrosdHostActivity.AuthState.YES, MicrosdHostActivity.authResult);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePhonesOwnStorageIsRefused() {
        MicrosdHostActivity activity = open();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The tree id "primary" names the phone's internal storage, so authResult becomes NO.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.externalstorage.documents/tree/primary%3A")));
        assertEquals(MicrosdHostActivity.AuthState.NO, MicrosdHostActivity.authResult);
    }

    @Test
    public void waitForAuthorizationReturnsTheAnswer() throws Exception {
        AtomicReference<Boolean> answer = new AtomicReference<>();
        // waitForAuthorization blocks, so it runs on its own thread while the main thread plays
        // the system's part.
        Thread waiter = new Thread(() -> answer.set(MicrosdHostActivity.waitForAuthorization()));
        waiter.start();
        Intent started = null;
        // Polls up to 100 times at 20 ms, about 2 s, for the intent the waiting call starts;
        // started stays null if none arrives.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(20);
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        MicrosdHostActivity activity = open(started);
        // Runs posted work so the dialog is showing before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button answers no; the waiting thread should then return false and the
        // screen should finish.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_negative).performClick();
        // Waits at most 3 s; isAlive below tells a call that returned from a join that timed out.
        waiter.join(3000);

        assertFalse(waiter.isAlive());
        assertEquals(Boolean.FALSE, answer.get());
        assertTrue(activity.isFinishing());
    }

    /**
     * Nothing opens the screen here, so the call returns only when its wait runs out, and the test
     * lasts that long.
     */
    @Test
    public void noAnswerWithinTheWaitIsNoAuthorisation() {
        // the screen is left unanswered (about 20 s)
        assertFalse(MicrosdHostActivity.waitForAuthorization());
    }
}
