/*
 * Checks that AppSettings writes its values to the "setting_info" preferences file under the keys
 * AppSaveRootPath and DisplayHiddenFiles. It also checks that SharedPrefs reads a key only from
 * the file it is given and keeps longs per file.
 */
package com.pelnemex.phonemanager.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.pelnemex.common.util.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsPrefsTest {

    @Test
    public void settingsAreStoredInTheSettingInfoFileAndReadBack() {
        Application app = RuntimeEnvironment.getApplication();

        AppSettings.getInstance().setAppSaveRootPath("/storage/emulated/0/pm");
        AppSettings.getInstance().setDisplayHiddenFiles(false);

        // Read straight from the platform's preferences, so the check rests on the file name and
        // key spelling rather than on AppSettings' getters.
        SharedPreferences file = app.getSharedPreferences("setting_info", Context.MODE_PRIVATE);
        assertEquals("/storage/emulated/0/pm", file.getString("AppSaveRootPath", null));
        // The default of true makes this check fail if the key was never written.
        assertFalse(file.getBoolean("DisplayHiddenFiles", true));
        assertEquals("/storage/emulated/0/pm", SharedPrefs.getInstance().get("setting_info", "AppSaveRootPath", ""));
        // another file of the same key is another value
        assertEquals("", SharedPrefs.getInstance().get("base_info", "AppSaveRootPath", ""));
        // A long written to base_info reads back as 42 rather than the default 0.
        SharedPrefs.getInstance().putLong("base_info", "Last_RequestTime", 42L);
        assertEquals(42L, SharedPrefs.getInstance().get("base_info", "Last_RequestTime", 0L));
    }
}
