/*
 * Checks the file endpoints that client.file reaches: uploading (26) and downloading (27) a file,
 * uploading a photo into an album, fetching an installed app's icon (101) and fetching a photo
 * thumbnail (35). @Config installs the MediaScannerStandIn shadow. The media TableProvider
 * registered in setUp holds the rows that this shadow writes.
 */
package com.pelnemex.assistant.iJetty.servlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;

import com.pelnemex.assistant.AssistantClient;
import com.pelnemex.assistant.MediaScannerStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaScannerStandIn.class)
public class FileServletTest {
    private final AssistantClient client = new AssistantClient();

    @Before
    public void setUp() throws Exception {
        com.pelnemex.assistant.iJetty.contact.TableProvider.register(MediaStore.AUTHORITY); // the scanner stand-in's rows
        client.start();
    }

    @After
    public void tearDown() {
        client.stop();
    }

    @Test
    public void uploadedFileIsSavedAndDownloadedBack() throws Exception {
        // The target's folder "up" does not exist yet and its name holds a space, so the upload
        // must create the parent folder and keep the name as given.
        File target = new File(client.app.getFilesDir(), "up/report 1.txt");
        byte[] body = "report body".getBytes("UTF-8");
        // Type 1 with an absolute Path saves the body at that path and answers with the saved
        // Path.
        Response up = client.file(26, new JSONObject().put("Type", 1).put("Path", target.getPath()).toString(), body);
        JSONObject saved = new JSONObject(up.body().string());
        assertEquals(target.getPath(), saved.getString("Path"));
        assertArrayEquals(body, java.nio.file.Files.readAllBytes(target.toPath()));

        Response down = client.file(27, new JSONObject().put("Path", target.getPath()).toString(), null);
        assertEquals(200, down.code());
        assertArrayEquals(body, down.body().bytes());

        // An upload without a Path is answered with 404.
        assertEquals(404, client.file(26, "{\"Type\":1}", body).code());
    }

    @Test
    public void photoUploadLandsInAnAlbumWithANegativeId() throws Exception {
        File album = client.app.getFilesDir();
        // Tries album0, album1 and so on until the lower-cased folder path has a negative
        // String.hashCode. The photo then goes into an album whose AlbumID is expected to start
        // with "-".
        for (int i = 0; album.getPath().toLowerCase().hashCode() >= 0; i++) {
            album = new File(client.app.getFilesDir(), "album" + i);
        }
        assertTrue(album.mkdirs() || album.isDirectory());
        ContentValues photo = new ContentValues();
        photo.put(MediaStore.MediaColumns.DATA, new File(album, "old.jpg").getPath());
        photo.put(MediaStore.MediaColumns.DATE_MODIFIED, 5);
        client.app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        String id = new JSONArray(client.msg(68, "{}")).getJSONObject(1).getString("AlbumID");
        assertTrue(id.startsWith("-"));

        for (String name : new String[]{"one.jpg", "two.jpg"}) { // each answer is the scanned row of its own file
            // Type 3 gives only a bare file name and the AlbumID, and the file must land inside
            // that album's folder.
            Response up = client.file(26, new JSONObject().put("Type", 3).put("Path", name).put("AlbumID", id).toString(), new byte[]{1});
            assertEquals(new File(album, name).getPath(), new JSONObject(up.body().string()).getString("Path"));
            assertTrue(new File(album, name).exists());
        }
    }

    @Test
    public void appIconOfAnInstalledPackage() throws Exception {
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        ShadowPackageManager pm = shadowOf(client.app.getPackageManager());
        pm.installPackage(notes);
        // The icon is a 96x96 bitmap, and the request asks for a width of 48.
        pm.setApplicationIcon(notes.packageName, new BitmapDrawable(client.app.getResources(),
                Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888)));

        Response icon = client.file(101, "{\"PackageName\":\"com.example.notes\",\"Width\":48}", null);
        assertEquals(200, icon.code());
        assertTrue(icon.body().bytes().length > 0);
        // An unknown package still gets a response, but with an empty body.
        assertEquals(0, client.file(101, "{\"PackageName\":\"no.such.app\",\"Width\":48}", null).body().bytes().length);
    }

    @Test
    public void photoThumbnailNeedsAnIdAndAFile() throws Exception {
        // An ID without the "ex_" prefix and without a Path is rejected with 400.
        assertEquals(400, client.file(35, "{\"ID\":\"7\",\"Width\":32}", null).code());

        File photo = new File(client.app.getFilesDir(), "p.png");
        java.io.FileOutputStream out = new java.io.FileOutputStream(photo);
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Response thumb = client.file(35, new JSONObject().put("ID", "ex_7").put("Width", 32)
                .put("Path", photo.getPath()).toString(), null);
        assertEquals(200, thumb.code());
        // The decoded thumbnail is no wider than the 64-pixel source.
        assertTrue(BitmapFactory.decodeStream(thumb.body().byteStream()).getWidth() <= 64);
    }
}
