/*
 * Checks the document screens against a media table: DocumentActivity lists documents flat and
 * Document2Activity groups them. Files go into MediaStore's external files table through the
 * resolver, and FileInfoHelper.loadData fills the application's MediaManager in the background.
 * The test polls, idling the main looper, until the screen's adapter shows the result. Selection
 * is driven by item clicks and the checkout toggle, with the "selected/total" text checked after
 * each step. One test also checks that closing a screen unregisters the content observer it added.
 */
package com.pelnemex.phone.manager.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnemex.assistant.iJetty.contact.TableProvider;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phone.manager.bean.MediaManager;
import com.pelnemex.phone.manager.util.FileInfoHelper;
import com.pelnemex.phonemanager.GlobalApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DocumentActivityTest {
    /**
     * The Robolectric application, shared by the resolver inserts and loadData.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each row gets a path, a size and a fixed modified time in seconds. The results below show
     * the path's extension decides what counts as a document: .pdf and .txt are listed, .mp3 is
     * not.
     */
    private void addFile(String path, long size) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Files.FileColumns.DATA, path);
        v.put(MediaStore.Files.FileColumns.SIZE, size);
        v.put(MediaStore.Files.FileColumns.DATE_MODIFIED, 1700000000L);
        app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), v);
    }

    @Test
    public void documentsLoadedAfterTheScreenOpenedAreListedAndSelectable() throws Exception {
        // TableProvider gives the "media" authority a backing table, so the inserts and the
        // loader's queries work.
        TableProvider.register("media");
        // The screen opens before any file exists, so its list must update when loading finishes
        // later.
        DocumentActivity screen = Robolectric.buildActivity(DocumentActivity.class).setup().get();
        addFile("/sdcard/Documents/plan.pdf", 1000);
        addFile("/sdcard/Documents/notes.txt", 20);
        addFile("/sdcard/Music/song.mp3", 3000);

        FileInfoHelper.loadData(GlobalApplication.getInstance().getAppData(), app);
        // Loading runs off the main thread, so each 50 ms wait is followed by idling the main
        // looper to run the posted UI updates, for at most 100 rounds.
        for (int i = 0; i < 100 && (screen.adapter == null || screen.adapter.getCount() < 2); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        ListView list = screen.findViewById(R.id.list);
        // song.mp3 is left out, so two of the three rows are listed.
        assertEquals(2, list.getAdapter().getCount());
        TextView count = screen.findViewById(R.id.tv_count_selected);
        list.performItemClick(null, 0, 0);
        assertEquals("1/2", count.getText().toString());
        screen.findViewById(R.id.checkout).performClick(); // with one selected the toggle reads "select none"
        assertEquals("0/2", count.getText().toString());
        // From none selected the toggle selects every item. selectedItems, reached through the
        // class, then holds both.
        screen.findViewById(R.id.checkout).performClick();
        assertEquals("2/2", count.getText().toString());
        assertEquals(2, DocumentActivity.selectedItems.size());
    }

    @Test
    public void selectAllBeforeTheListLoadedAndNoObserverLeftAfterClose() {
        // Both screens therefore have zero documents, and select-all on the flat screen must leave
        // the count at 0/0 without failing.
        GlobalApplication.getInstance().appData = new MediaManager(); // the documents are still loading
        Uri files = MediaStore.Files.getContentUri("external");
        // The observer count before the screen opens, compared after destroy to show that the
        // screen's observer was removed.
        int observers = shadowOf(app.getContentResolver()).getContentObservers(files).size();
        ActivityController<DocumentActivity> flat = Robolectric.buildActivity(DocumentActivity.class).setup();
        flat.get().findViewById(R.id.checkout).performClick();
        flat.get().findViewById(R.id.check_all_layout).performClick();
        assertEquals("0/0", ((TextView) flat.get().findViewById(R.id.tv_count_selected)).getText().toString());
        ActivityController<Document2Activity> grouped = Robolectric.buildActivity(Document2Activity.class).setup();
        grouped.get().findViewById(R.id.checkout).performClick();
        // On the grouped screen the toggle still shows as selected even though there is nothing to
        // select.
        assertEquals(true, grouped.get().findViewById(R.id.checkout).isSelected());
        // Runs the full shutdown sequence, so the step that unregisters the observer runs
        // whichever lifecycle call it lives in.
        flat.pause().stop().destroy();
        assertEquals(observers, shadowOf(app.getContentResolver()).getContentObservers(files).size());
    }

    @Test
    public void groupedDocumentsAreCountedAcrossGroups() throws Exception {
        TableProvider.register("media");
        Document2Activity screen = Robolectric.buildActivity(Document2Activity.class).setup().get();
        // The test expects these three files to form two groups, and select-all to count all three
        // across both groups, giving 3/3.
        addFile("/sdcard/a.pdf", 1);
        addFile("/sdcard/b.pdf", 2);
        addFile("/sdcard/c.txt", 3);
        FileInfoHelper.loadData(GlobalApplication.getInstance().getAppData(), app);
        for (int i = 0; i < 100 && (screen.adapter == null || screen.adapter.getGroupCount() < 2); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, screen.adapter.getGroupCount());
        screen.findViewById(R.id.checkout).performClick();
        assertEquals("3/3", ((TextView) screen.findViewById(R.id.tv_count_selected)).getText().toString());
    }
}
