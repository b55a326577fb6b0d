/*
 * Walks SelectPathActivity through one folder-picking session on the first storage root: listing,
 * entering a folder, creating one, going back up and saving. The two helpers read the list's
 * adapter, so the assertions compare folder names, and the clicks find their rows by those names.
 */
package com.pelnemex.phonemanager.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.device.data.model.FileEntry;
import com.pelnemex.common.storage.StoragePaths;
import com.pelnemex.phone.manager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectPathActivityTest {

    /**
     * Collects each FileEntry's showName in adapter order.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((FileEntry) list.getAdapter().getItem(i)).showName);
        }
        return names;
    }

    private static int indexOf(ListView list, String name) {
        // Gives -1 when the name is not listed.
        return names(list).indexOf(name);
    }

    @Test
    public void browsesFoldersCreatesOneAndReturnsThePath() throws Exception {
        File root = new File(StoragePaths.getPaths().get(0));
        File alpha = new File(root, "Alpha");
        // mkdirs creates Alpha and Beta together, and fails if they already exist.
        assertTrue(new File(alpha, "Beta").mkdirs());
        // A plain file at the root checks that the list holds folders only.
        assertTrue(new File(root, "note.txt").createNewFile());

        SelectPathActivity activity = Robolectric.buildActivity(SelectPathActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_dir_list);
        assertTrue(names(list).contains("Alpha"));
        assertFalse("folders only", names(list).contains("note.txt"));

        // Entering Alpha makes tv_back show that folder's name and lists only its child, Beta.
        list.performItemClick(null, indexOf(list, "Alpha"), 0);
        assertEquals("Alpha", ((TextView) activity.findViewById(R.id.tv_back)).getText().toString());
        assertEquals(List.of("Beta"), names(list));

        activity.findViewById(R.id.iv_add_dir).performClick();
        // The name dialog shows only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.et_dialog_input);
        // "a*b" contains a character the screen rejects: a toast appears and the dialog stays
        // open.
        input.setText("a*b");
        dialog.findViewById(R.id.btn_dialog_positive).performClick();
        assertEquals(activity.getString(R.string.folder_name_illegal), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // A valid name is created inside the current folder, the dialog closes, and the screen
        // moves into the new folder.
        input.setText("Gamma");
        dialog.findViewById(R.id.btn_dialog_positive).performClick();
        File gamma = new File(alpha, "Gamma");
        assertTrue(gamma.isDirectory());
        assertFalse(dialog.isShowing());
        assertEquals("Gamma", ((TextView) activity.findViewById(R.id.tv_back)).getText().toString());

        // tv_back goes up one level, from Gamma back to Alpha.
        activity.findViewById(R.id.tv_back).performClick(); // back to Alpha
        assertEquals("Alpha", ((TextView) activity.findViewById(R.id.tv_back)).getText().toString());
        activity.findViewById(R.id.btn_save).performClick();
        // Code 1 is the same result code that SettingActivityTest feeds back when it fakes this
        // screen.
        assertEquals(1, shadowOf(activity).getResultCode());
        // The saved path is the folder being shown, Alpha, not the Gamma just created.
        assertEquals(alpha.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("path"));
        assertTrue(activity.isFinishing());
    }
}
