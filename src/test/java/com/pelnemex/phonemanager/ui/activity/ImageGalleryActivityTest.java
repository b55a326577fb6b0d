/*
 * Writes three small PNG photos to external storage, gives them to ImageGalleryActivity through
 * its static list, opens the gallery at the second one and recreates it. It then deletes the shown
 * photo through the delete button and the confirm dialog. The checks are that only that file is
 * gone, that one ResultEvent with code 5 carried that same PhotoItem, and that the counter went
 * from 2/3 to 2/2.
 */
package com.pelnemex.phonemanager.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.media.library.model.PhotoItem;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phonemanager.event.result.ResultEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageGalleryActivityTest {
    /**
     * Filled by onResult while this test is registered on the default bus.
     */
    private final List<ResultEvent> events = new ArrayList<>();

    @Subscribe
    public void onResult(ResultEvent event) {
        events.add(event);
    }

    /**
     * Writes an opaque 40 by 30 PNG under that name and returns an item holding only the file's
     * absolute path, which is all the gallery is given.
     */
    private static PhotoItem photo(File dir, String name) throws Exception {
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2196F3);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PhotoItem item = new PhotoItem();
        item.path = file.getAbsolutePath();
        return item;
    }

    @Test
    public void showsThePickedPhotoAndDeletesIt() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        List<PhotoItem> photos = new ArrayList<>();
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            photos.add(photo(dir, name));
        }
        ImageGalleryActivity.setPhotoList(photos);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageGalleryActivity.class).putExtra("position", 1);
        // recreated as on a rotation: the gallery keeps its photos
        ImageGalleryActivity activity = Robolectric.buildActivity(ImageGalleryActivity.class, intent).setup().recreate().get();
        TextView count = activity.findViewById(R.id.tv_count);
        // Position 1 counts from 0, so the counter shows it as 2 of 3.
        assertEquals("2/3", count.getText().toString());

        EventBus.getDefault().register(this);
        try {
            activity.findViewById(R.id.tv_delete).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
            // The deletion may finish on another thread, so the test waits up to 100 rounds of 20
            // ms real time and 50 ms of looper clock, stopping as soon as an event arrives.
            for (int i = 0; i < 100 && events.isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
        } finally {
            // Unregistered in finally so the default bus does not keep this test object.
            EventBus.getDefault().unregister(this);
        }
        assertFalse(new File(photos.get(1).path).exists());
        assertTrue(new File(photos.get(0).path).exists());
        assertEquals(1, events.size());
        assertEquals(5, events.get(0).code);
        assertSame(photos.get(1), events.get(0).data);
        // Two photos remain and position 1 is still shown, now as 2 of 2.
        assertEquals("2/2", count.getText().toString());
    }
}
