/*
 * Drives the /msg/ endpoint through client.msg. Each numeric type is one command, and the answer
 * is a JSON string, an empty string or JSON with a Result field. The tests cover files, installed
 * apps, SMS, the call log, contacts and groups, media lists and search, the ringtone, accounts and
 * dialing, the wallpaper and bookmarks. Where a system provider is needed, most tests mount a
 * TableProvider with Robolectric.setupContentProvider and create its tables through the db field,
 * so the schema and defaults the server sees are the ones written here. Telephony, accounts,
 * packages and the wallpaper are set up through Robolectric shadows.
 */
package com.pelnemex.assistant.iJetty.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Build;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.pelnemex.assistant.AssistantClient;
import com.pelnemex.assistant.TableProvider;
import com.pelnemex.assistant.WallpaperManagerStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Future;

import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class MsgServletTest {
    /**
     * JUnit creates a new test instance for each test, so every test gets its own client.
     */
    private final AssistantClient client = new AssistantClient();

    @Before
    public void setUp() throws Exception {
        client.start();
    }

    @After
    public void tearDown() {
        client.stop();
    }

    @Test
    public void filesAreCreatedListedDescribedSearchedAndDeleted() throws Exception {
        File root = client.app.getFilesDir();
        String dir = new File(root, "pc").getAbsolutePath();
        // Type 30 on a path that does not exist creates the folder and answers "1".
        assertEquals("1", client.msg(30, new JSONObject().put("Path", dir).toString()));
        assertTrue(new File(dir).isDirectory());
        File note = new File(dir, "note.txt");
        FileOutputStream out = new FileOutputStream(note);
        out.write("hello".getBytes());
        out.close();
        // On a path that is already a file, the same type answers "2".
        assertEquals("2", client.msg(30, new JSONObject().put("Path", note.getPath()).toString()));

        // Listing the folder with type 15 shows just note.txt.
        JSONArray list = new JSONArray(client.msg(15, new JSONObject().put("Path", dir).toString()));
        assertEquals(1, list.length());
        assertEquals("note.txt", list.getJSONObject(0).getString("ShowName"));
        JSONObject info = new JSONObject(client.msg(144, new JSONObject().put("Path", note.getPath()).toString()));
        assertEquals(1, info.getInt("FileType"));
        // "hello" is five bytes long.
        assertEquals(5, info.getLong("Size"));
        // Type 23 answers Result 2 while the folder exists and 0 once it is gone.
        assertEquals(2, new JSONObject(client.msg(23, new JSONObject().put("Path", dir).toString())).getInt("Result"));

        // Type 108 removes the folder even though it still holds note.txt.
        assertEquals("1", client.msg(108, new JSONObject().put("Path", dir).toString()));
        assertFalse(new File(dir).exists());
        assertEquals(0, new JSONObject(client.msg(23, new JSONObject().put("Path", dir).toString())).getInt("Result"));
    }

    @Test
    public void installedAppsAndTheApkPathOfOne() throws Exception {
        String pkg = client.app.getPackageName();
        // The list holds every installed package, so the test app's own entry is searched for
        // rather than taken by index.
        JSONArray apps = new JSONArray(client.msg(13, "{}"));
        boolean found = false;
        for (int i = 0; i < apps.length(); i++) {
            found |= pkg.equals(apps.getJSONObject(i).getString("PackageName"));
        }
        assertTrue(found);
        String sourceDir = client.app.getPackageManager().getApplicationInfo(pkg, 0).sourceDir;
        // Type 38 returns the package's sourceDir as Result.
        assertEquals(sourceDir, new JSONObject(client.msg(38, new JSONObject().put("PackageName", pkg).toString())).getString("Result"));
    }

    /** The SMS provider, which gives no URI for a message it does not take. */
    public static class RefusingSmsProvider extends TableProvider {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns no URI for the body "refused", so the server sees a failed insert; other
            // rows are stored normally.
            return "refused".equals(values.getAsString("body")) ? null : super.insert(uri, values);
        }
    }

    @Test
    public void smsAreReadAddedEditedAndDeleted() throws Exception {
        // The table is created by hand. thread_id defaults to 7, so every message in this test is
        // in thread 7, and read defaults to 1.
        TableProvider sms = Robolectric.setupContentProvider(RefusingSmsProvider.class, "sms");
        sms.db.execSQL("CREATE TABLE sms(_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER DEFAULT 7,"
                + " address TEXT, body TEXT, date INTEGER, type INTEGER, read INTEGER DEFAULT 1)");
        // This first row gets _id 1, so its ID is "1_7".
        sms.db.execSQL("INSERT INTO sms(address, body, date, type) VALUES ('5551', 'hi there', 1000, 1)");
        // Makes the test app the default SMS package, which Android requires of an app that writes
        // to the SMS provider.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(client.app.getPackageName());

        JSONArray page = new JSONArray(client.msg(20, "{\"Page\":0}"));
        assertEquals(1, page.length());
        assertEquals("1_7", page.getJSONObject(0).getString("ID"));
        assertEquals("hi there", page.getJSONObject(0).getString("Content"));
        assertEquals("5551", page.getJSONObject(0).getString("Phone"));

        // Operator 1 adds a message. The Date is copied from the page, so the format the server
        // writes is the one it must read back.
        JSONObject add = new JSONObject().put("Operator", 1).put("Phone", "5552").put("Content", "sent one")
                .put("Date", page.getJSONObject(0).getString("Date")).put("MsgType", 2);
        JSONObject refused = new JSONObject(add.toString()).put("Content", "refused");
        // The refused message is left out of the answer and takes no _id, so the added message
        // becomes row 2, giving "2_7".
        JSONArray added = new JSONArray(client.msg(42, new JSONArray().put(refused).put(add).toString()));
        assertEquals(1, added.length());
        assertEquals("2_7", added.getJSONObject(0).getString("ID"));

        // Operator 2 edits the row named by ID in place, so the count below stays at two.
        JSONObject edit = new JSONObject(add.toString()).put("Operator", 2).put("ID", "2_7").put("Content", "edited");
        assertEquals(1, new JSONArray(client.msg(42, new JSONArray().put(edit).toString())).length());
        assertEquals(2, new JSONArray(client.msg(20, "{\"Page\":0}")).length());

        // "9_7" names no row, yet the delete still answers Result 1 after removing "1_7".
        assertEquals(1, new JSONObject(client.msg(45, new JSONArray().put("1_7").put("9_7").toString())).getInt("Result"));
        JSONArray left = new JSONArray(client.msg(20, "{\"Page\":0}"));
        assertEquals(1, left.length());
        // The one row left is the edited one.
        assertEquals("edited", left.getJSONObject(0).getString("Content"));
    }

    @Test
    public void sentSmsIsRecordedAndItsResultPushedWithTheClientsId() throws Exception {
        TableProvider sms = Robolectric.setupContentProvider(TableProvider.class, "sms");
        // A row inserted without a date gets the current time in milliseconds, ending in 999.
        sms.db.execSQL("CREATE TABLE sms(_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER DEFAULT 4,"
                + " address TEXT, body TEXT, date INTEGER DEFAULT (CAST(strftime('%s','now') AS INTEGER) * 1000 + 999),"
                + " type INTEGER, read INTEGER DEFAULT 1)");
        // With the SIM ready, the send goes ahead.
        shadowOf(client.app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        // The poll is opened before sending so that the result push has a request to land on.
        Future<Response> push = client.poll();

        // The send answers with an empty string; its outcome comes later as a push.
        assertEquals("", client.msg(106, "{\"UniqID\":\"u-1\",\"Numbers\":\"5557\",\"Content\":\"hello pc\"}"));
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("5557", sent.getDestinationAddress());
        // Each report PendingIntent's saved intent is sent as an ordered broadcast with RESULT_OK.
        // The main looper is then idled so the receivers run before the next broadcast.
        for (PendingIntent report : new PendingIntent[]{sent.getSentIntent(), sent.getDeliveryIntent()}) {
            client.app.sendOrderedBroadcast(shadowOf(report).getSavedIntent(), null, null, null, Activity.RESULT_OK, null, null);
            shadowOf(Looper.getMainLooper()).idle();
        }

        JSONObject result = new JSONObject(client.await(push).body().string());
        // The pushed result has MsgType 110 and carries the PC's UniqID and the text.
        assertEquals(110, result.getInt("MsgType"));
        assertEquals("u-1", result.getString("UniqID"));
        assertEquals("hello pc", result.getString("Content"));
    }

    @Test
    public void callLogIsAddedReadAndDeleted() throws Exception {
        TableProvider calls = Robolectric.setupContentProvider(TableProvider.class, "call_log");
        // The calls table is created up front with a fixed schema.
        calls.db.execSQL("CREATE TABLE calls(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, number TEXT,"
                + " duration INTEGER, date INTEGER, type INTEGER)");
        // The Date goes in as "yyyy-MM-dd HH:mm:ss" text, and Type 2 is expected back unchanged
        // below.
        JSONObject call = new JSONObject().put("ShowName", "Ann").put("Number", "5553").put("Duration", 42)
                .put("Date", "2020-01-02 03:04:05").put("Type", 2);
        // Type 51 adds the entries and answers with one item per added call.
        JSONArray added = new JSONArray(client.msg(51, new JSONArray().put(call).toString()));
        assertEquals(1, added.length());

        JSONArray logs = new JSONArray(client.msg(41, "{\"Page\":0}"));
        assertEquals(1, logs.length());
        assertEquals("5553", logs.getJSONObject(0).getString("Number"));
        assertEquals(42, logs.getJSONObject(0).getInt("Duration"));
        assertEquals(2, logs.getJSONObject(0).getInt("Type"));

        // Deleting with the ID list [-1] answers Result 1 and leaves the log empty.
        assertEquals(1, new JSONObject(client.msg(50, "[-1]")).getInt("Result"));
        // An empty log is answered with an empty string, not "[]".
        assertEquals("", client.msg(41, "{\"Page\":0}"));
    }

    @Test
    public void contactsAreAddedListedEditedAndDeleted() throws Exception {
        TableProvider contacts = Robolectric.setupContentProvider(TableProvider.class, "com.android.contacts");
        contacts.db.execSQL("CREATE TABLE raw_contacts(_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " account_name TEXT, account_type TEXT, display_name TEXT, deleted INTEGER DEFAULT 0)");
        StringBuilder data = new StringBuilder("CREATE TABLE data(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " raw_contact_id INTEGER, mimetype TEXT, is_primary INTEGER, is_super_primary INTEGER");
        // data1 to data14 are TEXT and data15 is a BLOB; i equal to 15 is the only case that picks
        // BLOB.
        for (int i = 1; i <= 15; i++) {
            data.append(i == 15 ? ", data15 BLOB" : ", data" + i + " TEXT");
        }
        contacts.db.execSQL(data.append(")").toString());

        // Operator 1 adds a contact with one phone, where the number is given as Name along with
        // LabelType 2.
        JSONObject ann = new JSONObject().put("Operator", 1).put("FirstName", "Ann").put("LastName", "Lee")
                .put("Phone", new JSONArray().put(new JSONObject().put("Name", "5551").put("LabelType", 2).put("Label", "")));
        JSONArray added = new JSONArray(client.msg(33, new JSONArray().put(ann).toString()));
        // The ID from the add answer is used by the edit and the delete below.
        String id = added.getJSONObject(0).getString("ID");

        JSONArray page = new JSONArray(client.msg(46, "{\"Page\":0}"));
        assertEquals(1, page.length());
        assertEquals("Ann", page.getJSONObject(0).getString("FirstName"));
        assertEquals("5551", page.getJSONObject(0).getJSONArray("Phone").getJSONObject(0).getString("Name"));

        // Operator 2 with that ID renames the same contact instead of adding another, so the first
        // entry of the page becomes "Anna".
        JSONObject edit = new JSONObject(ann.toString()).put("Operator", 2).put("ID", id).put("FirstName", "Anna");
        assertEquals(1, new JSONArray(client.msg(33, new JSONArray().put(edit).toString())).length());
        assertEquals("Anna", new JSONArray(client.msg(46, "{\"Page\":0}")).getJSONObject(0).getString("FirstName"));

        JSONObject delete = new JSONObject().put("Operator", 3).put("ID", id);
        assertEquals(1, new JSONArray(client.msg(33, new JSONArray().put(delete).toString())).length());
        // A second delete of the same ID no longer answers a list but an object with Result 0.
        assertEquals(0, new JSONObject(client.msg(33, new JSONArray().put(delete).toString())).getInt("Result"));
    }

    /**
     * The value goes in as a long, so TableProvider makes the extra column INTEGER. DATE_MODIFIED
     * is 5 for every row.
     */
    private void insertMedia(Uri uri, String path, String column, long value) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DATA, path);
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(path).getName());
        v.put(MediaStore.MediaColumns.SIZE, 1000);
        v.put(MediaStore.MediaColumns.DATE_MODIFIED, 5);
        v.put(column, value);
        client.app.getContentResolver().insert(uri, v);
    }

    @Test
    public void mediaListsAlbumsAndDocumentSearch() throws Exception {
        // Media rows go to the contact package's TableProvider, which creates tables as rows
        // arrive.
        com.pelnemex.assistant.iJetty.contact.TableProvider.register(MediaStore.AUTHORITY);
        insertMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "/sdcard/Movies/a.mp4", MediaStore.Video.Media.DURATION, 42000);
        insertMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/DCIM/Camera/c.jpg", MediaStore.Images.Media.BUCKET_ID, 11);
        insertMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/Pictures/p.jpg", MediaStore.Images.Media.BUCKET_ID, 12);

        JSONArray videos = new JSONArray(client.msg(17, "{\"Page\":0}"));
        assertEquals(1, videos.length());
        assertEquals(42000, videos.getJSONObject(0).getLong("Duration"));
        assertEquals(1, new JSONArray(client.msg(28, "{}")).getJSONObject(0).getInt("Count"));

        JSONArray albums = new JSONArray(client.msg(68, "{}"));
        assertEquals(2, albums.length());
        // An album's ID joins its folder name and the parent folder's name, so
        // "/sdcard/DCIM/Camera/c.jpg" gives "Camera_DCIM".
        assertEquals("Camera_DCIM", albums.getJSONObject(0).getString("AlbumID"));
        assertEquals(1, albums.getJSONObject(0).getInt("Count"));
        // Type 70 lists the photos of the album named by AlbumID.
        JSONArray camera = new JSONArray(client.msg(70, "{\"AlbumID\":\"Camera_DCIM\",\"Page\":0}"));
        assertEquals(1, camera.length());
        assertEquals("c.jpg", camera.getJSONObject(0).getString("ShowName"));

        File report = new File(client.app.getFilesDir(), "report-2020.pdf");
        assertTrue(report.createNewFile());
        insertMedia(MediaStore.Files.getContentUri("external"), report.getPath(), MediaStore.Files.FileColumns.DATE_ADDED, 4);
        // Type 115 searches documents by the text in ID, so "report" finds "report-2020.pdf".
        JSONArray found = new JSONArray(client.msg(115, "{\"ID\":\"report\"}"));
        assertEquals(1, found.length());
        assertEquals(report.getPath(), found.getJSONObject(0).getString("Path"));
    }

    @Test
    public void ringtoneIsSetFromAnAudioItem() throws Exception {
        com.pelnemex.assistant.iJetty.contact.TableProvider.register(MediaStore.AUTHORITY);
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DATA, "/sdcard/Music/bell.mp3");
        v.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        // All four audio flags start at 0, so beforehand the item counts as none of music, alarm,
        // notification or ringtone.
        for (String flag : new String[]{MediaStore.Audio.Media.IS_MUSIC, MediaStore.Audio.Media.IS_ALARM,
                MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_RINGTONE}) {
            v.put(flag, 0);
        }
        Uri bell = client.app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);

        // The ID is "ex_" plus the row's _id, and Type 2 picks the ringtone slot.
        String set = new JSONObject().put("ID", "ex_" + bell.getLastPathSegment()).put("Type", 2).toString();
        assertEquals(1, new JSONObject(client.msg(25, set)).getInt("Result"));
        assertEquals(bell, RingtoneManager.getActualDefaultRingtoneUri(client.app, RingtoneManager.TYPE_RINGTONE));
        // ex_99 has no row, so the Result is 0.
        assertEquals(0, new JSONObject(client.msg(25, "{\"ID\":\"ex_99\",\"Type\":2}")).getInt("Result"));
    }

    @Test
    public void groupsAreCreatedListedAndDeleted() throws Exception {
        TableProvider contacts = Robolectric.setupContentProvider(TableProvider.class, "com.android.contacts");
        contacts.db.execSQL("CREATE TABLE groups(_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, deleted INTEGER DEFAULT 0)");
        long id = new JSONObject(client.msg(52, "{\"GroupName\":\"Friends\"}")).getLong("Result");
        // Creating a group whose name already exists returns the existing group's ID.
        assertEquals(id, new JSONObject(client.msg(52, "{\"GroupName\":\"Friends\"}")).getLong("Result"));

        JSONArray groups = new JSONArray(client.msg(54, "{}"));
        assertEquals(1, groups.length());
        assertEquals("Friends", groups.getJSONObject(0).getString("GroupName"));

        assertEquals(1, new JSONObject(client.msg(61, "{\"ID\":" + id + "}")).getInt("Result"));
        // Type 61 removes the row itself rather than only setting its deleted column.
        assertEquals(0, contacts.db.query("groups", null, null, null, null, null, null).getCount());
    }

    @Test
    public void accountsAndDial() throws Exception {
        shadowOf(AccountManager.get(client.app)).addAccount(new Account("me@example.com", "com.example"));
        JSONArray accounts = new JSONArray(client.msg(162, "{}"));
        assertEquals("me@example.com", accounts.getJSONObject(0).getString("AccountName"));

        // Type 105 starts an ACTION_CALL activity for the number.
        assertEquals(1, new JSONObject(client.msg(105, "{\"Number\":\"5554\"}")).getInt("Result"));
        Intent call = shadowOf(client.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5554", call.getDataString());

    }

    @Test
    public void wallpaperIsSetFromTheNamedFile() throws Exception {
        File image = new File(client.app.getFilesDir(), "wall.png");
        FileOutputStream out = new FileOutputStream(image);
        // The image is 3x2, so a width of 3 below shows that this file is the one that was set.
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        assertEquals(1, new JSONObject(client.msg(40, new JSONObject().put("Path", image.getPath()).toString())).getInt("Result"));
        // The WallpaperManagerStandIn shadow hands back the bitmap given to the manager.
        WallpaperManagerStandIn wallpaper = Shadow.extract(WallpaperManager.getInstance(client.app));
        Bitmap set = wallpaper.getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(3, set.getWidth());
        // A path with no file behind it gives Result 0.
        assertEquals(0, new JSONObject(client.msg(40, "{\"Path\":\"/sdcard/none.png\"}")).getInt("Result"));
    }

    @Test
    public void bookmarksAreNotReadOrDeletedSinceAndroid6() throws Exception {
        TableProvider browser = Robolectric.setupContentProvider(TableProvider.class, "browser");
        // One bookmark, "Ex", with _id 1.
        browser.db.execSQL("CREATE TABLE bookmarks(_id INTEGER PRIMARY KEY, title TEXT, url TEXT, date INTEGER, bookmark INTEGER)");
        browser.db.execSQL("INSERT INTO bookmarks VALUES (1, 'Ex', 'http://example.com', 5, 1)");
        // At the default SDK level, reading gives "[]", adding answers "" and deleting gives
        // Result 0, and the row stays.
        assertEquals("[]", client.msg(39, "{}"));
        assertEquals("", client.msg(47, "[{\"Operator\":1,\"Title\":\"New\",\"WebSite\":\"http://n.example\"}]"));
        assertEquals(0, new JSONObject(client.msg(49, "[\"1\"]")).getInt("Result"));
        assertEquals(1, browser.db.query("bookmarks", null, null, null, null, null, null).getCount());

        // SDK_INT is set through reflection to 22 (LOLLIPOP_MR1), which is below Android 6.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        // One batch deletes bookmark 1 with Operator 3 and adds "New" with Operator 1.
        client.msg(47, "[{\"Operator\":3,\"ID\":\"1\"},{\"Operator\":1,\"Title\":\"New\",\"WebSite\":\"http://n.example\"}]");
        assertEquals(0, browser.db.query("bookmarks", null, "title='Ex'", null, null, null, null).getCount()); // before Android 6
        assertEquals(1, browser.db.query("bookmarks", null, "title='New'", null, null, null, null).getCount());
    }
}
