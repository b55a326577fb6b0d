/*
 * Covers the host screens: DialogHostActivity, MicrosdHostActivity and MPHostActivity. Each is
 * built with an intent, and the Bundle_Key extra picks which request the host makes. The test
 * answers that request through Robolectric's result delivery. It then checks what the host records
 * in its static fields (consentResult, accessState), which toast it shows, and that the host
 * finishes.
 */
package com.pelnemex.phone.manager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.provider.Telephony;

import com.pelnemex.phone.manager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The invisible host screens that background code starts. */
@RunWith(RobolectricTestRunner.class)
public class HostActivitiesTest {

    @Test
    public void settingsDialogYesOpensSettingsAndCloses() {
        // Bundle_Key 1 makes this host show the dialog whose yes button opens system settings.
        DialogHostActivity host = Robolectric.buildActivity(DialogHostActivity.class,
                new Intent().putExtra("Bundle_Key", 1)).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_yes).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(host).getNextStartedActivity().getAction());
        assertTrue(host.isFinishing());
    }

    @Test
    public void defaultSmsRequestRecordsTheAnswer() {
        // Bundle_Key 3 makes the host ask, through a startActivityForResult, to become the default
        // SMS app.
        DialogHostActivity host = Robolectric.buildActivity(DialogHostActivity.class,
                new Intent().putExtra("Bundle_Key", 3)).setup().get();
        ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, asked.intent.getAction());
        // A RESULT_OK answer is stored as YES in the static consentResult field, where other code
        // can read it after the host has finished.
        shadowOf(host).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertEquals(DialogHostActivity.ConsentState.YES, DialogHostActivity.consentResult);
        assertTrue(host.isFinishing());
    }

    @Test
    public void sdCardRootIsAcceptedAndPrimaryStorageRefused() {
        // The storage permission is granted first, so the host goes on to open the folder picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Uri card = Uri.parse("content://com.android.externalstorage.documents/tree/1234-5678%3A");
        MicrosdHostActivity host = Robolectric.buildActivity(MicrosdHostActivity.class,
                new Intent().putExtra("Bundle_Key", 1)).setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        // The answer is a tree URI for a volume other than primary, returned with read and write
        // grant flags; the host accepts it and records YES.
        shadowOf(host).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(card)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        assertEquals(MicrosdHostActivity.accessState, AccessState.YES);
        assertEquals(host.getString(R.string.sd_card_access_success), ShadowToast.getTextOfLatestToast());

        // The first host is stopped before a second one is built with the same extra.
        host.onStop();
        MicrosdHostActivity again = Robolectric.buildActivity(MicrosdHostActivity.class,
                new Intent().putExtra("Bundle_Key", 1)).setup().get();
        picker = shadowOf(again).getNextStartedActivityForResult();
        shadowOf(again).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .setData(Uri.parse("content://com.android.externalstorage.documents/tree/primary%3A")));
        assertEquals(MicrosdHostActivity.accessState, AccessState.NO);
        assertEquals(again.getString(R.string.sd_card_access_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void screenCaptureHostAsksForConsentAndClosesOnRefusal() {
        // launch starts the host from outside any activity, so the intent is taken from the
        // application's started activities and reused to build the host.
        MPHostActivity.launch();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MPHostActivity host = Robolectric.buildActivity(MPHostActivity.class, start).setup().get();
        ShadowActivity.IntentForResult consent = shadowOf(host).getNextStartedActivityForResult();
        // The consent screen is requested with request code 1; a canceled answer must finish the
        // host.
        assertEquals(1, consent.requestCode);
        shadowOf(host).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        assertTrue(host.isFinishing());

        // SDK_INT is a static shared by every test in the run, so its value is saved here and put
        // back in finally.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19); // no screen capture below API 21
        try {
            MPHostActivity old = Robolectric.buildActivity(MPHostActivity.class, start).setup().get();
            assertTrue(old.isFinishing());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
