/*
 * Tests the song, video and photo screens against rows inserted into the media store through the
 * content resolver. row fills the columns the screens read. loadLibrary runs
 * FileInfoHelper.loadData on the application's data. waitUntil idles the main looper until a
 * screen's list holds the expected rows. One test also checks that a closed screen leaves as many
 * observers on its table as it found.
 */
package com.pelnemex.phone.manager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelnemex.assistant.iJetty.contact.TableProvider;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phone.manager.util.FileInfoHelper;
import com.pelnemex.phonemanager.GlobalApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.function.BooleanSupplier;

/** The song, video and photo screens over media-store rows the tests insert. */
@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {
    /**
     * The application instance that every insert, query and observer count goes through.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Inserts one media row for the path; the size is also used for both dates, so rows with
     * different sizes get distinct dates. Every row has artist "Band" and a 1000 ms duration.
     */
    private void row(Uri table, String path, long size) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DATA, path);
        v.put(MediaStore.MediaColumns.SIZE, size);
        v.put(MediaStore.MediaColumns.TITLE, new File(path).getName());
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(path).getName());
        v.put(MediaStore.MediaColumns.DATE_MODIFIED, size);
        v.put("datetaken", size);
        v.put("artist", "Band");
        v.put("duration", 1000L);
        app.getContentResolver().insert(table, v);
    }

    /**
     * Idles the main looper every 50 ms, for up to 100 rounds, until the condition holds; it
     * returns quietly on timeout and leaves the failure to the caller's assertions.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void loadLibrary() {
        FileInfoHelper.loadData(GlobalApplication.getInstance().getAppData(), app);
    }

    @Test
    public void closedScreensLeaveNoMediaObserver() {
        // screens and tables are parallel arrays: each screen is checked for observers on the
        // table at the same index.
        Class<?>[] screens = {MusicActivity.class, VideoActivity.class, PicMainActivity.class};
        Uri[] tables = {MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.INTERNAL_CONTENT_URI,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI};
        for (int i = 0; i < screens.length; i++) {
            // The count is taken before the screen starts, so only observers that the screen
            // itself added and failed to remove can change it.
            int observers = shadowOf(app.getContentResolver()).getContentObservers(tables[i]).size();
            ActivityController<?> screen = Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class)).setup();
            screen.pause().stop().destroy();
            assertEquals(screens[i].getSimpleName(), observers,
                    shadowOf(app.getContentResolver()).getContentObservers(tables[i]).size());
        }
    }

    @Test
    public void songChosenInTheListBecomesTheRingtone() throws Exception {
        TableProvider.register("media");
        row(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "/sdcard/Music/a.mp3", 10);
        row(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "/sdcard/Music/b.mp3", 20);
        MusicActivity screen = Robolectric.buildActivity(MusicActivity.class).setup().get();
        loadLibrary();
        // Waits for both inserted songs to appear after loadLibrary.
        waitUntil(() -> screen.songs != null && screen.songs.size() == 2);

        AdapterView<?> list = screen.findViewById(R.id.song_list);
        // Clicking the second row selects one of the two songs, so the counter reads 1/2.
        list.performItemClick(null, 1, 1);
        assertEquals("1/2", ((TextView) screen.findViewById(R.id.menu_info_text)).getText().toString());
        screen.findViewById(R.id.music_share_button).performClick();

        String ringtone = Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE);
        // The ringtone setting must now be a URI under the external audio table.
        assertTrue(ringtone, ringtone.startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString()));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void selectedVideosAreDeleted() throws Exception {
        TableProvider.register("media");
        File clip = new File(app.getCacheDir(), "clip.mp4");
        assertTrue(clip.createNewFile());
        // A real file is created so the delete can be observed on disk.
        row(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip.getPath(), 5);
        VideoActivity screen = Robolectric.buildActivity(VideoActivity.class).setup().get();
        loadLibrary();
        waitUntil(() -> screen.videoList.size() == 1);

        // Select-all marks the single video, so the counter reads 1/1.
        screen.findViewById(R.id.selectall_layout).performClick();
        assertEquals("1/1", ((TextView) screen.findViewById(R.id.count_text)).getText().toString());
        screen.findViewById(R.id.delete_layout).performClick();
        // The file is deleted later, so the test waits until it is gone.
        waitUntil(() -> !clip.exists());
        assertFalse(clip.exists());
    }

    @Test
    public void albumOpensItsPhotosWhichCanBeSelected() throws Exception {
        TableProvider.register("media");
        row(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/DCIM/Camera/1.jpg", 1);
        row(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/DCIM/Camera/2.jpg", 2);
        row(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/Pictures/Shots/3.jpg", 3);
        PicMainActivity albums = Robolectric.buildActivity(PicMainActivity.class).setup().get();
        loadLibrary();
        // Three photos in two folders give two albums.
        waitUntil(() -> albums.albumList != null && albums.albumList.size() == 2);

        AdapterView<?> list = albums.findViewById(R.id.phone_photo_gv);
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(albums).getNextStartedActivity();
        PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class, open).setup().get();
        // The first album holds two photos and none is selected yet.
        assertEquals("0/2", photos.countText.getText().toString());
        ((AdapterView<?>) photos.findViewById(R.id.phone_photo_gv)).performItemClick(null, 1, 1);
        assertEquals("1/2", photos.countText.getText().toString());
        // selectedPhotos is static; clicking position 1 selects 2.jpg.
        assertEquals("/sdcard/DCIM/Camera/2.jpg", ((com.pelnemex.phone.manager.bean.PhotoItem) PhotoActivity.selectedPhotos.get(0)).path);
    }
}
