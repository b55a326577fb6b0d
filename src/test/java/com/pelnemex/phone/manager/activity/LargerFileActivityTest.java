/*
 * Tests the large-file screen: it lists files from 10485760 bytes up (10 × 1024 × 1024) and has a
 * select-all toggle. Files are made sparse with setLength under the storage root. The test waits
 * for the screen's scan to set fileAdapter, then checks the list, the counter and the row check
 * boxes.
 */
package com.pelnemex.phone.manager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;

import com.pelnemex.assistant.util.StorageUtil;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phone.manager.bean.FileInfoNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class LargerFileActivityTest {

    /**
     * Creates the parent folders, then gives the file its size through setLength, so no data has
     * to be written.
     */
    private static void file(File f, long size) throws Exception {
        f.getParentFile().mkdirs();
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            r.setLength(size);
        }
    }

    @Test
    @Config(qualifiers = "w393dp-h851dp")
    public void onlyFilesOfTenMegabytesAndMoreAreListedAndSelectAllTicksThem() throws Exception {
        file(new File(StorageUtil.storageRoot, "Movies/big.mp4"), 10485760L);
        // One byte under the limit, so this file must be left out.
        file(new File(StorageUtil.storageRoot, "Movies/small.mp4"), 10485759L);
        LargerFileActivity screen = Robolectric.buildActivity(LargerFileActivity.class).setup().get();
        // fileAdapter stays null until the scan has finished, so the loop idles the main looper
        // every 50 ms, for up to 100 rounds, until it appears.
        for (int i = 0; i < 100 && screen.fileAdapter == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, screen.fileList.size());
        assertEquals("big.mp4", ((FileInfoNew) screen.fileList.get(0)).displayName);
        // The counter reads selected/total: nothing is selected yet, and one file is listed.
        assertEquals("0/1", screen.countText.getText().toString());

        // tab_menu_five toggles select-all: the first click ticks the row, the second unticks it.
        // The looper is idled each time so the list redraws.
        screen.findViewById(R.id.tab_menu_five).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((CheckBox) screen.listView.getChildAt(0).findViewById(R.id.row_check)).isChecked());
        screen.findViewById(R.id.tab_menu_five).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((CheckBox) screen.listView.getChildAt(0).findViewById(R.id.row_check)).isChecked());
    }
}
