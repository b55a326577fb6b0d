/*
 * Drives broadcast receivers by calling onReceive directly with hand-built intents, then checks
 * what they leave behind. That includes started services, GlobalConfig's static package tracker,
 * app cache and refresh flag, rows in an SMS provider and JSON messages pushed to a connected PC.
 * Pushes are caught by a listener on the MessageDispatcher singleton that appends each result as
 * text to the pushed queue, and tests poll that queue with a timeout because delivery can happen
 * on another thread. Tests set EventDispatcher's connected flag where a push is expected, and
 * tearDown resets both singletons for the next test.
 */
package com.pelnemex.phone.manager.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.library.app.AppInfo;
import com.pelnemex.assistant.event.EventDispatcher;
import com.pelnemex.assistant.iJetty.files.MessageDispatcher;
import com.pelnemex.assistant.iJetty.server.WebService;
import com.pelnemex.phone.manager.util.GlobalConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OlderReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A BlockingQueue so poll can wait for a push made off the test thread.
     */
    private final BlockingQueue<String> pushed = new LinkedBlockingQueue<>();

    private void listenToPushes() {
        // String.valueOf turns a null result into the text null, which JSONObject rejects, so a
        // null push fails at parsing.
        MessageDispatcher.getInstance().setListener(result -> pushed.add(String.valueOf(result)));
    }

    @After
    public void tearDown() {
        // the listener is gone: the dispatcher (one message at a time) stops waiting for its next poll
        MessageDispatcher.getInstance().setListener(null);
        // Also set back to true so a message this test left unacknowledged does not hold back the
        // next test's pushes.
        MessageDispatcher.getInstance().acknowledged = true;
        // Connection state lives in a singleton and would otherwise leak into the next test.
        EventDispatcher.getInstance().setConnected(false);
    }

    @Test
    public void adbBroadcastStartsThePcHttpServer() {
        new ADBStartServerReceiver().onReceive(app, new Intent());
        // Robolectric records the service start instead of running it, so only the request and its
        // target class are checked.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WebService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void removedPackageIsPushedToTheConnectedPcAndAlwaysUntracked() throws Exception {
        // The package is tracked and pendingRefresh cleared first, so each later assert shows a
        // change made by the receiver.
        GlobalConfig.packageTracker.add("com.gone");
        GlobalConfig.pendingRefresh = false;
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.gone"));
        // an update's removal: the package stays installed, so it stays tracked and cached
        GlobalConfig.appCache.put("com.gone", new AppInfo());
        EventDispatcher.getInstance().setConnected(true);
        // With EXTRA_REPLACING true the removal belongs to an update, so tracker, cache and
        // refresh flag must all stay as they were even while connected.
        new ApkEventReceiver().onReceive(app, new Intent(removed).putExtra(Intent.EXTRA_REPLACING, true));
        assertTrue(GlobalConfig.packageTracker.contains("com.gone"));
        assertTrue(GlobalConfig.appCache.containsKey("com.gone"));
        assertFalse(GlobalConfig.pendingRefresh);
        EventDispatcher.getInstance().setConnected(false);

        // A plain removal while disconnected still untracks the package and marks a refresh as
        // pending.
        new ApkEventReceiver().onReceive(app, removed);
        assertFalse(GlobalConfig.packageTracker.contains("com.gone"));
        assertTrue(GlobalConfig.pendingRefresh);

        listenToPushes();
        EventDispatcher.getInstance().setConnected(true);
        // The same removal, now connected and listened to, must push a message even though the
        // package is no longer tracked.
        new ApkEventReceiver().onReceive(app, removed);
        JSONObject msg = new JSONObject(pushed.poll(5, TimeUnit.SECONDS));
        assertEquals(19, msg.getInt("MsgType"));
        assertEquals("com.gone", msg.getString("Package"));
        boolean refreshed = false;
        // The broadcast list is copied before iterating, and any refreshAction broadcast since the
        // test began counts, not only the last one.
        for (Intent sentIntent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) { // other threads may broadcast meanwhile
            refreshed |= GlobalConfig.refreshAction.equals(sentIntent.getAction());
        }
        assertTrue(refreshed);
    }

    @Test
    public void failedSendIsStoredAsFailedSmsAndReportedToThePc() throws Exception {
        // Registers the provider under the sms authority, so the receiver's writes and the query
        // below reach the same table.
        Robolectric.setupContentProvider(SmsBoxProvider.class, "sms");
        listenToPushes();
        Intent sent = new Intent("com.pelnemex.manager.SENT_SMS_ACTION")
                .putExtra("UniqueID", "u-1").putExtra("Number", "5550100")
                .putExtra("Content", "hello").putExtra("SendTime", 0L);
        // called directly: a broadcast would also reach assistant.receiver.SmsBroadcastReceiver, which does the same;
        // with no ordered result the result code is 0, RESULT_CANCELED
        new SmsBroadcastReceiver().onReceive(app, sent);

        // SmsBoxProvider serves every sms URI from one table, so this query sees the row the
        // receiver inserted whatever box URI it used.
        Cursor c = app.getContentResolver().query(Uri.parse("content://sms/failed"), null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("hello", c.getString(c.getColumnIndexOrThrow("body")));
        c.close();
        // The report to the PC carries the intent's UniqueID under the key UniqID.
        JSONObject msg = new JSONObject(pushed.poll(5, TimeUnit.SECONDS));
        assertEquals(111, msg.getInt("MsgType"));
        assertEquals("u-1", msg.getString("UniqID"));
    }

    @Test
    public void notifyResultGoesToTheWaitingCallbackOnce() {
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        // The callback is static on NotifyReceiver, which is why a fresh receiver instance for
        // each broadcast still reaches it.
        NotifyReceiver.setCallback(results::add);
        new NotifyReceiver().onReceive(app, new Intent().putExtra("Result", "done"));
        new NotifyReceiver().onReceive(app, new Intent().putExtra("Result", "again"));
        assertEquals("done", results.poll());
        // The second result finds no callback, so the callback is used once and then dropped.
        assertEquals(null, results.poll());
    }
}
