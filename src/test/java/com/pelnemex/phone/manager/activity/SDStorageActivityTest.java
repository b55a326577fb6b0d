/*
 * Checks the secondary-storage browser against real files in the app's cache directory. Each test
 * creates a small tree, registers it as SECONDARY_STORAGE in ShareUtils' static path map, builds
 * the activity and reads its fileList directly. The first test asks for a date-sorted listing. The
 * second selects a file, picks move, selects a folder and confirms, then waits for the move to
 * land on disk. The map entry is shared static state, so tearDown removes it after each test.
 */
package com.pelnemex.phone.manager.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.pelnemex.phone.manager.R;
import com.pelnemex.phone.manager.bean.FileInfoNew;
import com.pelnemex.phone.manager.util.ShareUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SDStorageActivityTest {

    @After
    public void tearDown() {
        // storagePaths is static; without this removal the next test in the same JVM would still
        // see the previous card path.
        ShareUtils.storagePaths.remove("SECONDARY_STORAGE");
    }

    /**
     * Scans fileList in order, casting each element to FileInfoNew, and returns the first position
     * whose fileName equals name; a missing name fails the test with an AssertionError.
     */
    private static int rowOf(SDStorageActivity activity, String name) {
        for (int i = 0; i < activity.fileList.size(); i++) {
            if (name.equals(((FileInfoNew) activity.fileList.get(i)).fileName)) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void byDateListsFoldersFirstThenTheNewestFile() throws Exception {
        File card = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sdcard2");
        File old = new File(card, "a-old.txt");
        File recent = new File(card, "b-new.txt");
        new File(card, "z-folder").mkdirs();
        assertTrue(old.createNewFile() && recent.createNewFile());
        // b-new.txt gets the later time, so date order puts it before a-old.txt, the reverse of
        // their alphabetical order.
        assertTrue(old.setLastModified(1000000000000L) && recent.setLastModified(1600000000000L));
        ShareUtils.storagePaths.put("SECONDARY_STORAGE", card.getPath());

        SDStorageActivity screen = Robolectric.buildActivity(SDStorageActivity.class).setup().get();
        // Reloads the listing with the date comparator, replacing the list that setup loaded.
        screen.loadFiles(card.getPath(), com.pelnemex.phone.manager.util.FileComparator.BY_DATE);

        // The folder is named z- so that row 0 cannot come from name order, only from folders
        // being placed first.
        org.junit.Assert.assertEquals(0, rowOf(screen, "z-folder"));
        org.junit.Assert.assertEquals(1, rowOf(screen, "b-new.txt"));
    }

    @Test
    public void fileMovedIntoAFolderOfTheCard() throws Exception {
        File card = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sdcard1");
        File photo = new File(card, "photo.jpg");
        new File(card, "Albums").mkdirs();
        assertTrue(photo.createNewFile());
        ShareUtils.storagePaths.put("SECONDARY_STORAGE", card.getPath());

        SDStorageActivity screen = Robolectric.buildActivity(SDStorageActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.fileList);
        int row = rowOf(screen, "photo.jpg");
        // The view argument is null and the row is passed as both position and id, so the click
        // handler must work from the position alone.
        list.performItemClick(null, row, row);
        screen.findViewById(R.id.move_button).performClick();
        // Looked up by name rather than reused, so it matches the list order at this point.
        row = rowOf(screen, "Albums");
        list.performItemClick(null, row, row);
        screen.findViewById(R.id.btn_confirm).performClick();
        File moved = new File(card, "Albums/photo.jpg");
        // The move finishes off the test thread: the target is polled up to 100 times 50 ms apart,
        // about five seconds, then the main looper is idled so work posted there afterwards runs.
        for (int i = 0; i < 100 && !moved.exists(); i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(moved.exists());
        assertTrue(!photo.exists());
        // rowOf throws when the name is absent, so this asserts that the listing now on screen has
        // a photo.jpg entry.
        rowOf(screen, "photo.jpg");
    }
}
