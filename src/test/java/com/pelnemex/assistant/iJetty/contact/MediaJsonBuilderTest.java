/*
 * Checks the JSON text that MediaJsonBuilder returns for photos, videos, music, documents and
 * installed apps. Media rows are written through the app's content resolver into a TableProvider
 * registered for the media authority, so each list call reads exactly the rows the test inserted.
 * Apps come from Robolectric's shadow package manager instead. Every test parses the returned
 * string with JSONArray and checks the count, the order, the paging and the field names.
 */
package com.pelnemex.assistant.iJetty.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.MediaStore;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MediaJsonBuilderTest {

    @Before
    public void setUp() {
        // Registering in setUp gives each test a new provider with its own empty in-memory
        // database, so rows from one test never reach another.
        TableProvider.register(MediaStore.AUTHORITY);
    }

    /**
     * Writes one media row with the columns the builder reads. DISPLAY_NAME is the text after the
     * last slash, so "/sdcard/Pictures/cat.jpg" gives "cat.jpg", and DATE_MODIFIED sets the order.
     * The extra column's value goes in as a string, so TableProvider creates that column as TEXT,
     * and bucket 11 is stored as "11", which matches the string passed to getPhotoListJson. The
     * returned URI ends in the new _id.
     */
    private static Uri insert(Uri uri, String path, long modified, String column, Object value) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DATA, path);
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, path.substring(path.lastIndexOf('/') + 1));
        v.put(MediaStore.MediaColumns.SIZE, 1000);
        v.put(MediaStore.MediaColumns.DATE_MODIFIED, modified);
        v.put(column, String.valueOf(value));
        return RuntimeEnvironment.getApplication().getContentResolver().insert(uri, v);
    }

    @Test
    public void photosOfAnAlbumComeBackAsThePcReadsThem() throws Exception {
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // cat.jpg and dog.jpg share bucket 11, and cat is the newer of the two (20 against 10).
        // x.jpg is the newest row of all but sits in bucket 12, so it must not appear.
        Uri cat = insert(images, "/sdcard/Pictures/cat.jpg", 20, MediaStore.Images.Media.BUCKET_ID, 11);
        insert(images, "/sdcard/Pictures/dog.jpg", 10, MediaStore.Images.Media.BUCKET_ID, 11);
        insert(images, "/sdcard/Other/x.jpg", 30, MediaStore.Images.Media.BUCKET_ID, 12);

        JSONArray photos = new JSONArray(MediaJsonBuilder.getPhotoListJson("11", 0, 10));
        assertEquals(2, photos.length());
        // Index 0 holding cat.jpg shows that the list runs newest first.
        JSONObject newest = photos.getJSONObject(0);
        assertEquals("ex_" + cat.getLastPathSegment(), newest.getString("ID"));
        assertEquals("cat.jpg", newest.getString("ShowName"));
        assertEquals("/sdcard/Pictures/cat.jpg", newest.getString("Path"));
        // Starting at position 1 with room for 10 leaves one of the two photos, so the second
        // argument skips rows rather than naming a page of ten.
        assertEquals(1, new JSONArray(MediaJsonBuilder.getPhotoListJson("11", 1, 10)).length());
    }

    @Test
    public void videosAndMusicComeBackWithTheirDurations() throws Exception {
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "/sdcard/Movies/a.mp4", 5, MediaStore.Video.Media.DURATION, 42000);
        // song.mp3 has IS_MUSIC 1 and beep.ogg has 0, so only the first is expected in the music
        // list.
        insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "/sdcard/Music/song.mp3", 5, MediaStore.Audio.Media.IS_MUSIC, 1);
        insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "/sdcard/Ring/beep.ogg", 6, MediaStore.Audio.Media.IS_MUSIC, 0);

        JSONArray videos = new JSONArray(MediaJsonBuilder.getVideoListJson(0, 10));
        assertEquals(42000, videos.getJSONObject(0).getLong("Duration"));
        JSONArray music = new JSONArray(MediaJsonBuilder.getAudioListJson(0, 10));
        assertEquals(1, music.length());
        assertEquals("song.mp3", music.getJSONObject(0).getString("ShowName"));
    }

    @Test
    public void documentsComeBackByTypeAndBySearch() throws Exception {
        // The path segments of the files URI become the table name, so documents sit apart from
        // the image, video and audio tables.
        Uri files = MediaStore.Files.getContentUri("external");
        insert(files, "/sdcard/Download/report.pdf", 5, MediaStore.Files.FileColumns.DATE_ADDED, 4);
        File letter = new File(RuntimeEnvironment.getApplication().getFilesDir(), "letter.docx");
        assertTrue(letter.createNewFile()); // the search lists only files that are there
        insert(files, letter.getPath(), 6, MediaStore.Files.FileColumns.DATE_ADDED, 4);
        // photo.jpg shares the documents table but is not a document, and it must not turn up in
        // either list below.
        insert(files, "/sdcard/Download/photo.jpg", 7, MediaStore.Files.FileColumns.DATE_ADDED, 4);

        JSONArray pdfs = new JSONArray(MediaJsonBuilder.getDocListJson("Pdf"));
        assertEquals(1, pdfs.length());
        assertEquals("report.pdf", pdfs.getJSONObject(0).getString("ShowName"));
        // "lett" matches letter.docx only. letter.docx is also the only one of these files that
        // was created on disk above.
        JSONArray found = new JSONArray(MediaJsonBuilder.getDocumentSearchJson("lett"));
        assertEquals(1, found.length());
        assertEquals(letter.getPath(), found.getJSONObject(0).getString("Path"));
    }

    @Test
    public void installedAppsComeBackWithTheirVersions() throws Exception {
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.notes";
        app.versionName = "2.1";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        app.applicationInfo.nonLocalizedLabel = "Notes";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);

        JSONArray apps = new JSONArray(MediaJsonBuilder.getAppListJson(false));
        // The list also holds packages other than the one installed here, so the entry is found by
        // PackageName rather than by index. If it is missing, notes stays null and the next line
        // fails the test.
        JSONObject notes = null;
        for (int i = 0; i < apps.length(); i++) {
            if ("com.example.notes".equals(apps.getJSONObject(i).getString("PackageName"))) {
                notes = apps.getJSONObject(i);
            }
        }
        assertEquals("Notes", notes.getString("ShowName"));
        assertEquals("2.1", notes.getString("Ver"));
    }
}
