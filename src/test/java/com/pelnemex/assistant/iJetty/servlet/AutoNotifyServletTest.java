/*
 * Checks that events on the phone reach the PC through the long poll that AssistantClient keeps
 * open against the running server. A poll is started before each event so that a request is
 * already waiting when the push is made. Received SMS, app exit, and package-added and
 * package-removed events each arrive as JSON with their own MsgType. One test calls
 * MessageDispatcher directly to check that two messages dispatched back to back both reach the
 * listener, in order.
 */
package com.pelnemex.assistant.iJetty.servlet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.pelnemex.assistant.AppContext;
import com.pelnemex.assistant.AssistantClient;
import com.pelnemex.assistant.TableProvider;
import com.pelnemex.assistant.iJetty.files.MessageDispatcher;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class AutoNotifyServletTest {
    /**
     * JUnit creates a new test instance for each test, so each test starts and stops its own
     * client.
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
    public void receivedSmsAndAppExitArePushedToTheWaitingPoll() throws Exception {
        // This TableProvider exposes its database as db, so the test creates the sms table itself.
        // thread_id defaults to 3 and read defaults to 0 for rows that leave them out.
        TableProvider sms = Robolectric.setupContentProvider(TableProvider.class, "sms");
        sms.db.execSQL("CREATE TABLE sms(_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER DEFAULT 3,"
                + " address TEXT, body TEXT, date INTEGER, type INTEGER, read INTEGER DEFAULT 0)");
        // the app's own start registered the SMS observer

        Future<Response> first = client.poll();
        // Only address, body, date and type are given; the table's defaults fill in thread_id and
        // read.
        ContentValues values = new ContentValues();
        values.put("address", "5559");
        values.put("body", "are you there");
        values.put("date", System.currentTimeMillis());
        values.put("type", 1);
        client.app.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
        JSONObject received = new JSONObject(client.await(first).body().string());
        // MsgType 112 marks a received SMS.
        assertEquals(112, received.getInt("MsgType"));
        assertEquals("are you there", received.getString("Content"));

        Future<Response> second = client.poll();
        // Exiting the app pushes MsgType 99 to the poll that is waiting at that moment.
        AppContext.getInstance().exit();
        assertEquals(99, new JSONObject(client.await(second).body().string()).getInt("MsgType"));
    }

    @Test
    public void anAcknowledgementThatComesWhileAMessageIsHandedOverIsKept() throws Exception {
        // The queue plays the part of the page, and each result the listener gets is added in
        // arrival order.
        final BlockingQueue<Object> page = new LinkedBlockingQueue<>();
        MessageDispatcher.getInstance().setListener(new AutoNotifyServlet.ResultCallback() {
            @Override
            public void onResult(Object result) {
                page.add(result);
                MessageDispatcher.getInstance().acknowledged = true; // the page's next poll came in at once
            }
        });
        // The second dispatch comes while acknowledged was set during the first hand-over. It must
        // still reach the listener, after the first.
        MessageDispatcher.getInstance().dispatch("{\"MsgType\":99}");
        MessageDispatcher.getInstance().dispatch("{\"MsgType\":18}");
        assertEquals("{\"MsgType\":99}", client.take(page));
        assertEquals("{\"MsgType\":18}", client.take(page));
    }

    /** As the system hands out a package event: to run-time receivers and (target below 26) matching manifest receivers. */
    private void packageEvent(String action, String pkg) {
        // Package events carry a "package:" data URI that names the package.
        Intent event = new Intent(action, Uri.parse("package:" + pkg));
        client.app.sendBroadcast(event);
        // Explicit copies, addressed by class name, reach each manifest receiver that matches the
        // event.
        for (ResolveInfo r : client.app.getPackageManager().queryBroadcastReceivers(event, 0)) {
            client.app.sendBroadcast(new Intent(event).setClassName(client.app, r.activityInfo.name));
        }
    }

    @Test
    public void packageEventsInARowEachReachThePcOnceInBothPollStyles() throws Exception {
        // Message type 19, carrying a HostName and a ConnectMode, is sent before any poll.
        client.msg(19, "{\"HostName\":\"PC\",\"ConnectMode\":1}");
        // The same events are checked once with each value of the poll's newConnection flag.
        for (boolean newConnection : new boolean[]{false, true}) {
            Future<Response> push = client.poll(newConnection);
            for (String action : new String[]{Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REMOVED}) {
                // Three events are raised before any reply is read, so the server must queue them
                // and deliver one per poll.
                for (int i = 0; i < 3; i++) {
                    PackageInfo app = new PackageInfo();
                    app.packageName = "com.example.app" + i;
                    app.applicationInfo = new ApplicationInfo();
                    app.applicationInfo.packageName = app.packageName;
                    // Each package is installed before its event, for removals as well as for
                    // additions.
                    shadowOf(client.app.getPackageManager()).installPackage(app);
                    packageEvent(action, app.packageName);
                }
                for (int i = 0; i < 3; i++) {
                    JSONObject msg = new JSONObject(client.await(push).body().string());
                    boolean added = action.equals(Intent.ACTION_PACKAGE_ADDED);
                    // Added packages arrive as MsgType 18 with a PackageName key, and removed ones
                    // as 19 with a Package key. They arrive in the order they were raised.
                    assertEquals(added ? 18 : 19, msg.getInt("MsgType"));
                    assertEquals("com.example.app" + i, msg.getString(added ? "PackageName" : "Package"));
                    // A new poll follows each reply, so each queued event needs its own request.
                    push = client.poll(newConnection);
                }
            }
        }
    }
}
