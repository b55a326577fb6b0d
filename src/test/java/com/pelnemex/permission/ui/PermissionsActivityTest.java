/*
 * Checks PermissionsActivity, which gets a "permissions" array and a "show_hint" flag in its
 * intent. When every permission is already granted, it finishes during onCreate with
 * RESULT_GRANTED. Otherwise it requests the missing permissions and finishes with RESULT_DENIED
 * when any answer is a denial. Only onCreate is run, so each result comes from what onCreate and
 * the permission callback decide.
 */
package com.pelnemex.permission.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {
    /**
     * Two permissions, so the request and its answers carry more than one entry, and a mixed
     * answer can be tried.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS};

    /**
     * Builds the intent and runs only onCreate; start, resume and later steps are not run.
     */
    private static ActivityController<PermissionsActivity> start(boolean showHint) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PermissionsActivity.class)
                .putExtra("permissions", PERMISSIONS).putExtra("show_hint", showHint);
        return Robolectric.buildActivity(PermissionsActivity.class, intent).create();
    }

    @Test
    public void grantedPermissionsFinishAtOnceWithResultZero() {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow application grants both permissions, so onCreate finds none missing and
        // requests nothing.
        Shadows.shadowOf(app).grantPermissions(PERMISSIONS);
        PermissionsActivity activity = start(false).get();
        assertTrue(activity.isFinishing());
        assertEquals(PermissionsActivity.RESULT_GRANTED, Shadows.shadowOf(activity).getResultCode());
    }

    @Test
    public void missingPermissionsAreAskedForAndADenialGivesResultOne() {
        PermissionsActivity activity = start(false).get();
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        // Nothing was granted in this test, so both permissions are requested together.
        assertEquals(2, request.requestedPermissions.length);

        // Replays the system's answer with the captured request code: one granted and one denied,
        // which is enough for a denial.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
        assertEquals(PermissionsActivity.RESULT_DENIED, Shadows.shadowOf(activity).getResultCode());
        // RESULT_DENIED is the first user-defined result code, so it cannot clash with the
        // platform's OK or canceled codes.
        assertEquals(Activity.RESULT_FIRST_USER, PermissionsActivity.RESULT_DENIED);
    }
}
