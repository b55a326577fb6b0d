/*
 * Checks the file manager's home screen. Each tile must start its own browser screen. The SD tile
 * depends on the SECONDARY_STORAGE entry in the shared static ShareUtils.storagePaths map. The
 * free-space label is read again when the media-store files URI reports a change. Once the screen
 * is destroyed, no new content observer may remain on that URI. Storage figures come from
 * ShadowStatFs stats registered for every path that StorageUtil reports.
 */
package com.pelnemex.phone.manager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.widget.TextView;

import com.pelnemex.assistant.util.StorageUtil;

import com.pelnemex.phone.manager.R;
import com.pelnemex.phone.manager.util.ShareUtils;

import java.util.ArrayList;
import java.util.Collection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileManagerActivityTest {

    @Test
    public void tilesOpenTheBrowsersAndTheSdTileNeedsACard() {
        FileManagerActivity screen = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        // tiles and screens are parallel arrays: a click on tiles[i] must start screens[i], so
        // both must keep the same order and length.
        int[] tiles = {R.id.internal_storage_layout, R.id.music_layout, R.id.document_layout, R.id.picture_layout,
                R.id.video_layout, R.id.larger_file_layout, R.id.scan_sdcard_layout};
        Class<?>[] screens = {InternalStorageActivity.class, MusicActivity.class, DocumentActivity.class,
                PicMainActivity.class, VideoActivity.class, LargerFileActivity.class, ScanSDCardActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            screen.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }

        // With no SECONDARY_STORAGE entry, the SD tile only shows the "already removed" toast and
        // starts nothing.
        ShareUtils.storagePaths.remove("SECONDARY_STORAGE");
        screen.findViewById(R.id.sd_storage_layout).performClick();
        assertEquals(screen.getString(R.string.sdstorage_already_remove), ShadowToast.getTextOfLatestToast());
        ShareUtils.storagePaths.put("SECONDARY_STORAGE", "/storage/sdcard1");
        screen.findViewById(R.id.sd_storage_layout).performClick();
        assertEquals(SDStorageActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // storagePaths is static and outlives this test, so the entry is removed again to leave
        // the map as the next test expects.
        ShareUtils.storagePaths.remove("SECONDARY_STORAGE");
    }

    @Test
    public void freeSpaceIsReadAgainWhenFilesChangeAndNoObserverIsLeftAfterClose() throws Exception {
        // Stats are registered before the screen starts, so its first reading sees 50000 of 100000
        // blocks free.
        for (String path : StorageUtil.getStoragePaths()) {
            ShadowStatFs.registerStats(path, 100000, 50000, 50000);
        }
        Uri files = MediaStore.Files.getContentUri("external");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // An observer that was there before the screen started may come and go; only new ones count.
        Collection<ContentObserver> before = new ArrayList<>(shadowOf(resolver).getContentObservers(files));
        ActivityController<FileManagerActivity> controller = Robolectric.buildActivity(FileManagerActivity.class).setup();
        FileManagerActivity screen = controller.get();
        for (String path : StorageUtil.getStoragePaths()) {
            // Dropping free blocks from 50000 to 20000 gives the screen a different value to show
            // once it reads again.
            ShadowStatFs.registerStats(path, 100000, 20000, 20000); // a large file was added
        }
        // Only this notification should make the screen read the stats again; without an observer
        // on the files URI the label would keep its old value.
        resolver.notifyChange(files, null);
        // The expected text is built the way the screen must build it: the free size from
        // StorageUtil, formatted by Formatter with commas turned into dots, then put into
        // free_storage_text.
        String free = String.format(screen.getString(R.string.free_storage_text),
                Formatter.formatFileSize(screen, StorageUtil.getStorageSizes()[1]).replace(",", "."));
        TextView shown = screen.findViewById(R.id.free_storage);
        // The new reading arrives later through the main looper, so the loop idles it every 50 ms
        // for up to 100 rounds until the label matches.
        for (int i = 0; i < 100 && !free.equals(shown.getText().toString()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(free, shown.getText().toString());

        controller.pause().stop().destroy();
        // Every observer left after destroy must be one that was registered before the screen
        // started.
        assertTrue(before.containsAll(shadowOf(resolver).getContentObservers(files)));
    }
}
