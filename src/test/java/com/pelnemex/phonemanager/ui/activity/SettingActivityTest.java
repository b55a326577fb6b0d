/*
 * Checks SettingActivity's two toggles, its save-folder row and its cache row. Each test reads the
 * current value from AppSettings or CacheDirs, acts on the screen, and then checks both the label
 * and the stored value.
 */
package com.pelnemex.phonemanager.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelnemex.phone.manager.R;
import com.pelnemex.phonemanager.data.AppSettings;
import com.pelnemex.phonemanager.util.CacheDirs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void togglesSaveTheirSettings() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View hidden = activity.findViewById(R.id.toggle_display_hidden_files);
        View update = activity.findViewById(R.id.toggle_auto_check_update);
        // Defaults: hidden files are off and the automatic update check is on.
        assertFalse(hidden.isSelected());
        assertTrue(update.isSelected());

        // Each click flips the view's selected state and the matching AppSettings value together.
        hidden.performClick();
        update.performClick();
        assertTrue(hidden.isSelected() && AppSettings.getInstance().isDisplayHiddenFiles());
        assertFalse(update.isSelected() || AppSettings.getInstance().isAutoCheckVersion());
    }

    @Test
    public void saveFolderIsPickedInSelectPath() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView path = activity.findViewById(R.id.tv_app_root_path);
        // Before any pick, the label shows the default save path.
        assertEquals(CacheDirs.DEFAULT_PATH, path.getText().toString());

        activity.findViewById(R.id.rl_default_storage).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectPathActivity.class.getName(), request.getComponent().getClassName());
        // Feeds back what SelectPathActivity returns on save: code 1 with a "path" extra.
        shadowOf(activity).receiveResult(request, 1, new Intent().putExtra("path", "/sdcard/Mine"));

        assertEquals("/sdcard/Mine", path.getText().toString());
        assertEquals("/sdcard/Mine", AppSettings.getInstance().getAppSaveRootPath());
    }

    @Test
    public void clearCacheEmptiesTheCacheFolder() throws Exception {
        // A 2048-byte file under the cache folder's thumbnail subfolder makes the shown size
        // non-zero.
        File cached = new File(CacheDirs.cacheDir, "thumbnail/a.png");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView size = activity.findViewById(R.id.tv_cache_size);
        assertFalse("0 B".equals(size.getText().toString()));

        // Clearing deletes the cache contents but keeps the cache folder itself, and the label
        // then reads 0 B.
        activity.findViewById(R.id.rl_clear_cache).performClick();
        assertFalse(cached.exists());
        assertTrue(new File(CacheDirs.cacheDir).isDirectory());
        assertEquals("0 B", size.getText().toString());
    }
}
