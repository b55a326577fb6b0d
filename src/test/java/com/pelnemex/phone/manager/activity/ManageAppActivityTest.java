/*
 * Checks batch uninstall on the app manager screen. Two user packages and one system package are
 * installed into Robolectric's package manager. The test waits for the screen's lists to load,
 * then ticks select-all and presses the batch button. It checks that an ACTION_DELETE request is
 * started for each user package and none for the system package.
 */
package com.pelnemex.phone.manager.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.Button;

import com.library.app.AppInfo;
import com.pelnemex.phone.manager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ManageAppActivityTest {

    /**
     * Registers a package with version 1.0; the system argument only decides whether
     * ApplicationInfo.FLAG_SYSTEM is set.
     */
    private static void install(String pkg, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void selectAllUninstallsEveryUserAppButNoSystemApp() throws Exception {
        install("com.user.one", false);
        install("com.user.two", false);
        install("com.system.core", true);
        ManageAppActivity screen = Robolectric.buildActivity(ManageAppActivity.class).setup().get();
        // firstAdapter stays null until the app lists are built, so the loop idles the main looper
        // every 50 ms, for up to 100 rounds.
        for (int i = 0; i < 100 && screen.firstAdapter == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Set<String> system = new HashSet<>();
        for (Object app : screen.systemApps) {
            system.add(((AppInfo) app).packageName);
        }
        assertEquals(true, system.contains("com.system.core"));

        screen.selectAllBox.performClick();
        Button uninstall = screen.batchButton;
        // The button label carries the number of user apps, for example 2 here if no other user
        // packages are installed.
        assertEquals(screen.getString(R.string.uninstall_apk, "" + screen.userApps.size()), uninstall.getText().toString());
        uninstall.performClick();

        Set<String> asked = new HashSet<>();
        Intent next;
        // Every started activity must be a delete request; the package name is taken from the data
        // URI's scheme-specific part.
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            assertEquals(Intent.ACTION_DELETE, next.getAction());
            asked.add(next.getData().getSchemeSpecificPart());
        }
        assertEquals(true, asked.contains("com.user.one"));
        assertEquals(true, asked.contains("com.user.two"));
        // The system package was listed in systemApps but must not receive a delete request.
        assertEquals(false, asked.contains("com.system.core"));

        screen.findViewById(R.id.back_btn).performClick();
        assertEquals(true, screen.isFinishing());
    }
}
