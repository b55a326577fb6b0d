/*
 * Exercises the hotspot screen and its settings screen together. The first test opens the settings
 * from the hotspot screen, saves a name and password there and reads them back on a newly built
 * hotspot screen, so the values must persist outside either activity instance. The second test
 * replaces WifiManager with a shadow reporting the hotspot as already on. It then saves
 * credentials through AccountUtil while the screen is stopped and checks that returning to the
 * foreground does not finish it.
 */
package com.pelnemex.phone.manager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnemex.phone.manager.R;
import com.pelnemex.phone.manager.util.AccountUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonApActivityTest {

    @Test
    public void hotspotNameSavedInItsSettingsShowsOnTheHotspotScreen() {
        ActivityController<PersonApActivity> ap = Robolectric.buildActivity(PersonApActivity.class).setup();
        ap.get().findViewById(R.id.person_ap_config_bg).performClick();
        // Only the target class is checked; Robolectric records the start without launching it, so
        // the settings activity is built separately below.
        assertEquals(SettingPersonApActivity.class.getName(),
                shadowOf(ap.get()).getNextStartedActivity().getComponent().getClassName());

        SettingPersonApActivity settings = Robolectric.buildActivity(SettingPersonApActivity.class).setup().get();
        ((EditText) settings.findViewById(R.id.ssid_edittext)).setText("");
        // An empty name must be refused with a toast before the valid values are tried.
        settings.findViewById(R.id.save_button).performClick();
        assertEquals(settings.getString(R.string.ssid_invalid), ShadowToast.getTextOfLatestToast());

        ((EditText) settings.findViewById(R.id.ssid_edittext)).setText("HomeNet");
        ((EditText) settings.findViewById(R.id.ap_password)).setText("secret99");
        settings.findViewById(R.id.save_button).performClick();
        // A valid save closes the settings screen.
        assertTrue(settings.isFinishing());

        // A new instance carries nothing over from the first, so the name and password shown here
        // can only come from what the save stored.
        PersonApActivity fresh = Robolectric.buildActivity(PersonApActivity.class).setup().get();
        assertEquals("HomeNet", ((TextView) fresh.findViewById(R.id.person_ap_name_value)).getText().toString());
        assertEquals("secret99", ((TextView) fresh.findViewById(R.id.person_ap_password_value)).getText().toString());
    }

    /** A hotspot switched on outside the app (from the system settings). */
    @Implements(WifiManager.class)
    public static class HotspotOnWifiManager extends ShadowWifiManager {
        /**
         * Overrides only the hotspot query; every other WifiManager call keeps ShadowWifiManager's
         * behaviour.
         */
        @Implementation
        protected boolean isWifiApEnabled() {
            return true;
        }
    }

    @Test
    @Config(shadows = HotspotOnWifiManager.class)
    public void newCredentialsForAHotspotNotStartedHereDoNotCloseTheScreen() {
        ActivityController<PersonApActivity> ap = Robolectric.buildActivity(PersonApActivity.class).setup();
        // Pausing and stopping first puts the activity in the background, so the account is saved
        // while the screen is not visible.
        ap.pause().stop();
        AccountUtil.saveAccount(ap.get(), "HomeNet", "secret99");
        // Restart, start and resume run the foreground callbacks where the activity can see the
        // new account; with the hotspot reported on, it must stay open.
        ap.restart().start().resume();
        assertEquals(false, ap.get().isFinishing());
    }
}
