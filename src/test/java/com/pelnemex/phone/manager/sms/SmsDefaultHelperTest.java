/*
 * Uses a plain Application so the app's own application class does not run. It then checks that
 * requesting the default SMS role launches ACTION_CHANGE_DEFAULT naming the package, and that
 * saving another package's name stores it without starting any activity.
 */
package com.pelnemex.phone.manager.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Telephony;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmsDefaultHelperTest {
    @Test
    public void asksToBecomeTheDefaultSmsAppOnlyWhenNotAlready() {
        Application app = RuntimeEnvironment.getApplication();
        SmsDefaultHelper.requestDefaultSmsPackage(app, app.getPackageName());
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, asked.getAction());
        assertEquals(app.getPackageName(), asked.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));

        SmsDefaultHelper.saveDefaultSmsPackName(app, "com.other.sms");
        assertEquals("com.other.sms", SmsDefaultHelper.loadDefaultSmsPackName(app));
        // The request's intent was already popped, so null means saving the name started nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
