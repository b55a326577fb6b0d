/*
 * Seeds the media store with three file rows, builds the scan screen and waits for its
 * asynchronous load to set fileAdapter. It then checks which rows are listed and that selecting
 * one updates the count. It also checks that copying opens the internal storage browser with the
 * chosen path, and that destroying the activity leaves the media URI's observer count as it was
 * before the screen existed.
 */
package com.pelnemex.phone.manager.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.AdapterView;

import com.pelnemex.assistant.iJetty.contact.TableProvider;
import com.pelnemex.phone.manager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScanSDCardActivityTest {

    @Test
    public void filesOnTheStorageAreListedAndCopiedThroughTheBrowser() throws Exception {
        TableProvider.register("media");
        String root = Environment.getExternalStorageDirectory().getPath();
        // Two paths sit under the external storage Download folder and one outside the storage
        // root; the expected size of two means only files under the root are listed.
        for (String path : new String[] {root + "/Download/a.zip", root + "/Download/b.pdf", "/elsewhere/c.txt"}) {
            ContentValues v = new ContentValues();
            v.put(MediaStore.Files.FileColumns.DATA, path);
            v.put(MediaStore.Files.FileColumns.SIZE, 7L);
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Files.getContentUri("external"), v);
        }
        // Observer count before the activity exists; the final assert compares against it, so
        // every observer the activity registers must be gone after destroy.
        int observers = shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .getContentObservers(MediaStore.Files.getContentUri("external")).size();
        ActivityController<ScanSDCardActivity> controller = Robolectric.buildActivity(ScanSDCardActivity.class).setup();
        ScanSDCardActivity screen = controller.get();
        // Up to 100 rounds of a 50 ms sleep followed by idling the main looper, so a result posted
        // from the loading thread gets delivered.
        for (int i = 0; i < 100 && screen.fileAdapter == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, screen.fileList.size());
        ((AdapterView<?>) screen.findViewById(R.id.file_list)).performItemClick(null, 0, 0);
        // Clicking position 0 selects one of the two rows, giving the text 1/2.
        assertEquals("1/2", screen.countText.getText().toString());

        screen.findViewById(R.id.copy_button).performClick();
        Intent browse = shadowOf(screen).getNextStartedActivity();
        assertEquals(InternalStorageActivity.class.getName(), browse.getComponent().getClassName());
        // Row 0 is a.zip, the first path inserted; the browser gets the selection as a string list
        // under copypath.
        assertEquals(root + "/Download/a.zip", browse.getStringArrayListExtra("copypath").get(0));
        // Runs the full teardown so the activity's observer unregistration happens before the
        // count is taken again.
        controller.pause().stop().destroy();
        assertEquals(observers, shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .getContentObservers(MediaStore.Files.getContentUri("external")).size());
    }
}
