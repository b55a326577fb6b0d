/*
 * Drives the internal storage browser over real files under StorageUtil.storageRoot. It tests
 * copy-and-paste started from another screen, making a folder from the menu, the empty-folder
 * view, going back, and sorting by size. The tests read the browser's fileList and currentPath
 * fields directly. Work that finishes later is awaited by idling the main looper.
 */
package com.pelnemex.phone.manager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pelnemex.assistant.util.StorageUtil;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phone.manager.bean.FileInfoNew;
import com.pelnemex.phone.manager.util.FileOperationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class InternalStorageActivityTest {

    /**
     * Returns the list position of the entry with this display name, so tests can click it or
     * check its order; throws AssertionError when the name is not listed, which also makes it
     * usable as a bare assertion.
     */
    private static int rowOf(InternalStorageActivity activity, String name) {
        for (int i = 0; i < activity.fileList.size(); i++) {
            if (name.equals(((FileInfoNew) activity.fileList.get(i)).displayName)) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Until the copy task has finished and the browser has listed the pasted file. */
    private static void waitForListed(InternalStorageActivity browser) throws InterruptedException {
        // Polls every 50 ms, for up to 100 rounds, until fileList is non-empty; it returns quietly
        // on timeout and leaves the failure to the assertions that follow.
        for (int i = 0; i < 100 && browser.fileList.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void copyFromAnotherScreenIsPastedIntoTheOpenedFolder() throws Exception {
        File root = new File(StorageUtil.storageRoot);
        File source = new File(root, "song.mp3");
        try (FileWriter w = new FileWriter(source)) {
            w.write("abc");
        }
        File target = new File(root, "Backup");
        // mkdirs returns false if the folder already exists, so this also checks that Backup did
        // not exist before.
        assertTrue(target.mkdirs());

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(source.getPath());
        // copyFiles records the source paths and starts the browser with an intent from the
        // caller; that intent is taken and used to build the browser.
        FileOperationUtils.copyFiles(paths, caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        InternalStorageActivity browser = Robolectric.buildActivity(InternalStorageActivity.class, intent).setup().get();

        ListView list = browser.findViewById(R.id.filelist);
        int backup = rowOf(browser, "Backup");
        // Position and id are both the row index, so the click opens the Backup folder.
        list.performItemClick(null, backup, backup);
        assertEquals(target.getPath(), browser.currentPath);
        browser.findViewById(R.id.tab_menu_paste).performClick();
        waitForListed(browser);

        assertTrue(new File(target, "song.mp3").exists());
        // The source must still exist: paste copies rather than moves.
        assertTrue(source.exists());
        // The pasted file is the only entry in Backup, so it sits at index 0.
        assertEquals("song.mp3", ((FileInfoNew) browser.fileList.get(0)).displayName);
    }

    @Test
    public void newFolderFromTheMenuIsMadeAndListed() {
        // Only the storage root is made here (the parent of keep.txt); keep.txt itself is never
        // created.
        new File(StorageUtil.storageRoot, "keep.txt").getParentFile().mkdirs();
        InternalStorageActivity browser = Robolectric.buildActivity(InternalStorageActivity.class).setup().get();
        browser.findViewById(R.id.tab_menu_one).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Index 4 of the tab menu is the entry that opens the folder-name prompt.
        shadowOf(menu).clickOnItem(4);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(prompt).getView()).setText("Projects");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The listing is refreshed through the main looper, so it is idled before the check.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(new File(StorageUtil.storageRoot, "Projects").isDirectory());
        // rowOf throws if Projects is missing from the refreshed list.
        rowOf(browser, "Projects");
    }

    @Test
    public void emptyViewOnlyOverAnEmptyFolderAndSizeSortLargestFirst() throws Exception {
        File root = new File(StorageUtil.storageRoot, "Sizes");
        root.mkdirs();
        ActivityController<InternalStorageActivity> empty = Robolectric.buildActivity(InternalStorageActivity.class);
        // currentPath is set before setup so the first listing is of the empty Sizes folder and
        // not the default one.
        empty.get().currentPath = root.getPath();
        assertEquals(View.VISIBLE, empty.setup().get().emptyView.getVisibility());
        empty.get().findViewById(R.id.rl_back_lay).performClick(); // back from the empty folder lists its parent
        assertEquals(root.getParent(), empty.get().currentPath);
        // After going back, the parent's listing must include Sizes.
        rowOf(empty.get(), "Sizes");

        // names and sizes are parallel arrays; setLength gives each file its byte size without
        // writing data.
        String[] names = { "ten.bin", "five-thousand.bin", "five-hundred.bin" };
        long[] sizes = { 10, 5000, 500 };
        for (int i = 0; i < names.length; i++) {
            try (RandomAccessFile r = new RandomAccessFile(new File(root, names[i]), "rw")) {
                r.setLength(sizes[i]);
            }
        }
        ActivityController<InternalStorageActivity> controller = Robolectric.buildActivity(InternalStorageActivity.class);
        controller.get().currentPath = root.getPath();
        InternalStorageActivity browser = controller.setup().get();
        assertEquals(View.GONE, browser.emptyView.getVisibility());
        browser.findViewById(R.id.tab_menu_one).performClick();
        // Menu item 2 sorts by size, largest first, so 5000, 500 and 10 bytes land at rows 0, 1
        // and 2.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        assertEquals(2, rowOf(browser, "ten.bin"));
        assertEquals(1, rowOf(browser, "five-hundred.bin"));
        assertEquals(0, rowOf(browser, "five-thousand.bin"));
    }
}
