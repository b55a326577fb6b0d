/*
 * Drives HomeActivity under Robolectric through its storage page, icons, drawer, tabs, dialogs,
 * event-bus listeners, the scanner's result and opening a file. Each test starts the screen with
 * start(), which also runs a second of the main looper's clock, and keeps the controller so
 * tearDown can pause, stop and destroy it. The process-wide StrictMode VM policy and EventCenter's
 * connected flag are changed by some tests and reset after each one. Storage rows are found by
 * their FileEntry path and tapped by position, and icons are compared by the resource id their
 * bitmap was created from.
 */
package com.pelnemex.phonemanager.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.device.data.model.FileEntry;
import com.pelnemex.airmore.event.EventCenter;
import com.pelnemex.common.storage.StoragePaths;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phonemanager.event.bus.FabEvent;
import com.pelnemex.phonemanager.result.Flag;
import com.pelnemex.phonemanager.ui.media.presenter.PhotoPresenter;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.pelnemex.phone.manager.util.ScanState;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Set by start(); tearDown checks it for null before destroying the screen.
     */
    private ActivityController<HomeActivity> controller;

    private HomeActivity start() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        return controller.get();
    }

    /**
     * Advances the paused looper's clock by one second and runs every task that falls due in it,
     * delayed ones included.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Draws the screen while the clock runs, so that the drawer's slide (run by draws) settles. */
    private static void settle(Activity activity) {
        // The decor view's size sets the bitmap size; a zero width or height is raised to 1
        // because createBitmap rejects it.
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888));
        // 40 rounds of 50 ms run two seconds of clock, and each round ends with a draw.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(canvas);
        }
    }

    @After
    public void tearDown() {
        // One test turns on death on file URI exposure; LAX resets the process-wide VM policy so
        // later tests do not die from it.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        // The flag lives on a shared EventCenter instance and one test sets it, so it is cleared
        // for the next test.
        EventCenter.getInstance().setConnected(false);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private static int iconOf(ImageView view) {
        // Works only when the view holds a BitmapDrawable; the id returned is the resource the
        // bitmap was decoded from, so it can be compared with R.mipmap values.
        return shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromResId();
    }

    /** Taps the storage page's row of that path. */
    private static void open(ListView list, String path) {
        // Matches the item's full path exactly; performItemClick gets i as both position and row
        // id, and a path that is not listed fails the test.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (path.equals(((FileEntry) list.getAdapter().getItem(i)).path)) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError(path + " not listed");
    }

    /**
     * The first back leaves the phone's top folder for the list of storages, where the phone
     * storage is row 0; only the second back finishes the activity.
     */
    @Test
    public void storagePageBackFromAStoragesTopFolderShowsTheStoragesAndTheNextBackLeaves() {
        HomeActivity activity = start();
        ListView list = activity.findViewById(R.id.lv_list);
        open(list, StoragePaths.getPhonePath());
        activity.onBackPressed();
        idle();
        assertEquals(StoragePaths.getPhonePath(), ((FileEntry) list.getAdapter().getItem(0)).path);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * The qualifiers give a screen tall enough for all five rows to be laid out, since
     * getChildCount below counts only rows that exist as views.
     */
    @Test
    @Config(qualifiers = "w393dp-h851dp")
    public void storagePageRowsShowTheIconOfTheirFileType() throws Exception {
        File folder = new File(StoragePaths.getPhonePath(), "Icons");
        // mkdirs creates both Icons and its sub folder; requiring true means neither may exist
        // before this test.
        assertTrue(new File(folder, "sub").mkdirs());
        String[] names = { "a.pdf", "b.txt", "c.zip", "d.xyz", "sub" };
        int[] icons = { R.mipmap.storage_f_df, R.mipmap.storage_t_df, R.mipmap.storage_z_df, R.mipmap.unknown_df, R.mipmap.folder_df };
        // Only the first four names are files; the fifth, sub, is the folder made above.
        for (int i = 0; i < 4; i++) {
            assertTrue(new File(folder, names[i]).createNewFile());
        }
        HomeActivity activity = start();
        ListView list = activity.findViewById(R.id.lv_list);
        open(list, StoragePaths.getPhonePath());
        open(list, folder.getPath());
        assertEquals(5, list.getChildCount());
        for (int i = 0; i < 5; i++) {
            // Rows may come in a different order than names, so each row's expected icon is looked
            // up by its file name; d.xyz expects the unknown icon.
            String name = new File(((FileEntry) list.getAdapter().getItem(i)).path).getName();
            int icon = iconOf(list.getChildAt(i).findViewById(R.id.iv_item_icon));
            assertEquals(name, icons[Arrays.asList(names).indexOf(name)], icon);
        }
    }

    @Test
    public void connectIconOpensTheDrawerWithTheConnectScreensWhenNothingIsConnected() {
        HomeActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // isDrawerVisible is false only while no part of the drawer is on screen.
        assertFalse(drawer.isDrawerVisible(android.view.Gravity.START));

        activity.findViewById(R.id.iv_connect).performClick();
        // isDrawerOpen becomes true only once the slide has finished, which needs the draws that
        // settle makes.
        settle(activity);
        assertTrue(drawer.isDrawerOpen(android.view.Gravity.START));

        activity.findViewById(R.id.tv_drawer_web).performClick();
        // getNextStartedActivity returns null if the web entry started nothing, which would make
        // the class check throw.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.pelnemex.airmore.activity.ConnectWebActivity", next.getComponent().getClassName());

        activity.onBackPressed();
        // Settling again lets the closing slide finish before the check.
        settle(activity);
        assertFalse("back closes the drawer first", drawer.isDrawerOpen(android.view.Gravity.START));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void tabsAndThePageResultSwitchPages() {
        HomeActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.vp_home);
        assertEquals(0, pager.getCurrentItem());

        // Pages count from 0, so the photo tab is page 1.
        activity.findViewById(R.id.tv_tab_photo).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.tv_tab_photo).isSelected());
        assertNotNull(activity.findViewById(R.id.gv_grid));
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PhotoPresenter));

        // request 3: result code 3 selects page 0, an unknown page index is ignored
        activity.onActivityResult(3, 3, null);
        idle();
        assertEquals(0, pager.getCurrentItem());
        // Checked without idling, so only an immediate page change would show here.
        activity.onActivityResult(3, 9, null);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void disconnectDialogClosesTheWebConnection() {
        // Set before start so that the screen builds its connect icon in the connected state.
        EventCenter.getInstance().setConnected(true);
        HomeActivity activity = start();
        ImageView icon = activity.findViewById(R.id.iv_connect);
        assertEquals(R.mipmap.ic_connect_web, iconOf(icon));

        // While connected, the icon opens a disconnect dialog instead of the drawer.
        icon.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.dialog_disconnect_hint),
                ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());

        // Confirming must both clear the shared connected flag and switch the icon back to the
        // idle one once the looper has run.
        dialog.findViewById(R.id.btn_dialog_positive).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(EventCenter.getInstance().isConnected());
        assertEquals(R.mipmap.ic_connect_df, iconOf(icon));
    }

    @Test
    public void menuAndFabFollowTheirEvents() {
        HomeActivity activity = start();
        View menu = activity.findViewById(R.id.ll_menu);
        View fab = activity.findViewById(R.id.iv_fab);

        fab.performClick(); // posts Flag(true)
        assertEquals(View.VISIBLE, menu.getVisibility());
        // Posted from the main thread, so a subscriber in POSTING or MAIN mode runs before post
        // returns and visibility can be checked at once.
        EventBus.getDefault().post(new Flag(false));
        assertEquals(View.GONE, menu.getVisibility());

        EventBus.getDefault().post(new FabEvent(false));
        assertEquals(View.GONE, fab.getVisibility());
        EventBus.getDefault().post(new FabEvent(true));
        assertEquals(View.VISIBLE, fab.getVisibility());

        // Opens the menu again so the following back has a menu to close; the settings entry then
        // starts SettingActivity.
        fab.performClick();
        activity.onBackPressed();
        assertEquals("back closes the menu", View.GONE, menu.getVisibility());
        activity.findViewById(R.id.tv_menu_setting).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
    @Test
    public void scanIconOpensTheScannerAndAPcCodeConnectsToThePc() throws Exception {
        HomeActivity activity = start();
        activity.findViewById(R.id.iv_scan).performClick();
        // The scan icon starts the capture activity for a result; that recorded request is used
        // below to send the result back.
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.pelnemex.phone.manager.zxing.activity.CaptureActivity", scan.getComponent().getClassName());

        // A loopback server on a free port with a backlog of 1 takes the PC's place, and its port
        // goes into the scanned JSON.
        try (ServerSocket pc = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // accept below gives up with SocketTimeoutException after 10 s.
            pc.setSoTimeout(10000);
            String code = "{\"type\":1,\"ip\":\"127.0.0.1\",\"port\":" + pc.getLocalPort() + "}";
            // The result intent below is null; the code travels in the static
            // ScanState.lastResult, which handling the result clears.
            ScanState.lastResult = new Result(code, null, null, BarcodeFormat.QR_CODE);
            // The result code is R.id.return_scan_result, the same value QrRelayTest passes to
            // QrScanHandler.
            shadowOf(activity).receiveResult(scan, R.id.return_scan_result, null);
            assertEquals("the scan is handled once", null, ScanState.lastResult);
            try (Socket phone = pc.accept(); InputStream in = phone.getInputStream()) {
                byte[] head = new byte[2];
                assertEquals(2, in.read(head));
                // The first two bytes form a big-endian number: 0x00 then 0x6B give 0 << 8 | 107 =
                // 107; masking with 0xff keeps bytes above 127 from turning negative.
                assertEquals("command 107 (open)", 107, (head[0] & 0xff) << 8 | (head[1] & 0xff));
            }
        }
    }

    @Test
    public void tappingATextFileOnTheStoragePageOpensItAsAContentUriTheViewerMayRead() throws Exception {
        // as Android 7+ does for a target of 24 or more: a file:// URI leaving the app kills it
        StrictMode.class.getMethod("enableDeathOnFileUriExposure").invoke(null);
        File note = new File(StoragePaths.getPhonePath(), "note.txt");
        Files.write(note.toPath(), "hello".getBytes());
        HomeActivity activity = start();
        ListView list = activity.findViewById(R.id.lv_list);
        open(list, StoragePaths.getPhonePath());
        // Tapping a file rather than a folder records a view intent instead of loading a new
        // listing.
        open(list, note.getPath());
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        // Without the read grant the receiving viewer could not open the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the app's own resolver shows that the URI resolves to the file's five
        // bytes.
        try (InputStream in = activity.getContentResolver().openInputStream(view.getData())) {
            assertEquals("hello", new String(in.readAllBytes()));
        }
    }
}
