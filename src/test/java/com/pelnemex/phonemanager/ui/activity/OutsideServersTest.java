/*
 * Drives the About, Home and Feedback screens under Robolectric against a local Jetty HTTP server,
 * and checks both what the server received and what the screen then shows. Each test first calls
 * serve, which starts a servlet on a free port and points a system property at its URL; tearDown
 * clears that property and stops the server. The app's clients answer on their own threads, so
 * results that land on the main thread are polled through await. Requests that reach the server
 * are taken from the servlet's blocking queue with a 10 second limit.
 */
package com.pelnemex.phonemanager.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.corelib.db.store.bean.DataItem;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phonemanager.data.AppRunTimeStore;

import org.eclipse.jetty.server.Server;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.servlet.http.HttpServlet;

import standin.FeedbackServer;
import standin.RecordServer;
import standin.StandIn;
import standin.UpdateServer;

/** The newer screens' jobs that reach outside servers, each against its stand-in in stubs/standin. */
@RunWith(RobolectricTestRunner.class)
public class OutsideServersTest {
    /**
     * Gives each test fresh files for the served version.json and apk, deleted after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Server server;
    /**
     * Remembered so tearDown clears the same property that serve set.
     */
    private String property;
    /**
     * Set only by tests that keep the controller. Tests that hold just the activity leave it null,
     * and tearDown then skips the lifecycle teardown.
     */
    private ActivityController<?> controller;

    private void serve(HttpServlet standIn, String property, String path) throws Exception {
        // Port 0 lets Jetty bind any free port, and StandIn.url reads the bound address back, so
        // the property holds the server's http base followed by path, such as the base plus
        // /api/client.
        server = StandIn.start(standIn, 0);
        this.property = property;
        System.setProperty(property, StandIn.url(server, "http") + path);
    }

    @After
    public void tearDown() throws Exception {
        // StrictMode's VM policy is process-wide, so the death-on-file-URI policy turned on by the
        // update test is undone before the next test runs.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        if (controller != null) {
            // Takes a kept activity through pause, stop and destroy before its server goes away.
            controller.pause().stop().destroy();
        }
        System.clearProperty(property);
        server.stop();
    }

    /** Runs the main looper until the value is there (the clients answer from their own threads). */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        // At most 500 rounds of idling plus a 20 ms sleep, which is roughly 10 seconds. Both null
        // and Boolean.FALSE count as not ready, so a Boolean condition works as well as a value.
        // Any other result is returned, including an empty list.
        for (int i = 0; i < 500; i++) {
            // Idling first runs whatever a client thread posted to the main thread before the
            // value is read.
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void aboutsUpdateRowShowsTheNewVersionAndDownloadsAndInstallsIt() throws Exception {
        File version = tmp.newFile("version.json");
        // The served version 9.9 differs from the app's own 1.0, so the check must report an
        // update.
        Files.write(version.toPath(), "{\"version\":\"9.9\",\"descriptions\":{\"en\":\"Faster scans\"}}".getBytes(StandardCharsets.UTF_8));
        File apk = tmp.newFile("app.apk");
        byte[] apkBytes = new byte[40000];
        for (int i = 0; i < apkBytes.length; i++) {
            // Each byte is the low byte of its index, so the 40000-byte file repeats every 256
            // bytes and the read-back below catches a short or shifted download.
            apkBytes[i] = (byte) i;
        }
        Files.write(apk.toPath(), apkBytes);
        UpdateServer updates = new UpdateServer(version, apk);
        serve(updates, "pm.update.url", "/api/client");
        // as Android 7+ does for a target of 24 or more: a file:// URI leaving the app kills it
        StrictMode.class.getMethod("enableDeathOnFileUriExposure").invoke(null);

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.rl_update).performClick();
        // Holds the check request's parameters. poll gives null after 10 seconds, so a request
        // that never arrives fails on the next line.
        Map<String, String> check = updates.checks.poll(10, TimeUnit.SECONDS);
        assertEquals(about.getPackageName(), check.get("package"));
        assertEquals("1.0", check.get("version"));

        // The dialog appears only after the client's reply is posted to the main thread, so a
        // single idle would not be enough.
        Dialog dialog = await(ShadowDialog::getLatestDialog);
        // The title is the resource string with the served version appended, here " (v9.9)".
        assertEquals(about.getString(R.string.update_dialog_title) + " (v9.9)",
                ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        assertEquals("Faster scans", ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString());
        dialog.findViewById(R.id.btn_dialog_positive).performClick();

        Application app = RuntimeEnvironment.getApplication();
        // The install is started from the download's thread, so the test waits for it here as
        // well.
        Intent install = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer must receive a content URI with a read grant. Reading it back through the
        // content resolver proves it resolves to all 40000 bytes.
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(apkBytes, in.readAllBytes());
        }
        // After this check, the checker must report the served 9.9 when asked from a current
        // version of 1.0.
        assertEquals("9.9", com.pelnemex.phonemanager.data.UpdateChecker.getLatestVersion("1.0"));

        // tapping the finished download's notification installs it again and releases the checker
        shadowOf(app.getSystemService(NotificationManager.class)).getNotification(122).contentIntent.send();
        // Runs what the PendingIntent's send posted before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        // No receiver may stay registered for the update action once the notification was used.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(UPDATE_ACTION)).isEmpty());
    }

    /**
     * Action of the update broadcast, used only to check that its receiver is gone.
     */
    private static final String UPDATE_ACTION = "com.pelnemex.notifications.update.intent.action";

    @Test
    public void aboutsUpdateRowSaysWhenThisIsTheNewestVersion() throws Exception {
        File version = tmp.newFile("version.json");
        // The served version equals the app's own, and the same file stands in as the apk because
        // no download is expected.
        Files.write(version.toPath(), "{\"version\":\"1.0\"}".getBytes(StandardCharsets.UTF_8));
        serve(new UpdateServer(version, version), "pm.update.url", "/api/client");
        // Controller kept so that tearDown destroys this activity.
        controller = Robolectric.buildActivity(AboutActivity.class).setup();
        controller.get().findViewById(R.id.rl_update).performClick();

        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.update_version_newest), await(ShadowToast::getTextOfLatestToast));
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(UPDATE_ACTION)).isEmpty());
        // The checker's activity PendingIntent must be immutable.
        PendingIntent open = new com.pelnemex.phonemanager.data.UpdateChecker(controller.get()).createActivityIntent(0);
        assertTrue(shadowOf(open).isImmutable());
    }

    @Test
    public void homeStartUploadsTheRunTimesAndRemovesThoseTheServerAccepted() throws Exception {
        RecordServer records = new RecordServer();
        serve(records, "pm.records.url", "/api/client");
        Application app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID lets the uploaded device_id be compared with a known value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "6b2f0c1d9e8a7f35");
        // Two stored runs. The server is expected to accept only the first one (1000 to 61000), so
        // the run starting at 5000 stays in the store.
        AppRunTimeStore.saveRunTime(app, 1000L, 61000L);
        AppRunTimeStore.saveRunTime(app, 5000L, 2000L);

        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // Starting HomeActivity alone triggers the upload, and the first record to arrive is the
        // run starting at 1000.
        Map<String, String> record = records.records.poll(10, TimeUnit.SECONDS);
        assertEquals("1000", record.get("start_time"));
        assertEquals("61000", record.get("end_time"));
        assertEquals("6b2f0c1d9e8a7f35", record.get("device_id"));
        // Returns null until the store is down to one item, so await keeps polling while the
        // accepted run is deleted.
        List<DataItem> left = await(() -> {
            List<DataItem> items = AppRunTimeStore.loadRunTimes(app);
            return items.size() == 1 ? items : null;
        });
        // data1 holds the start time as text, so the run that remains is "5000".
        assertEquals("5000", left.get(0).data1);
    }

    @Test
    public void feedbackIsSentAndTheFormCleared() throws Exception {
        FeedbackServer feedback = new FeedbackServer();
        // Feedback is posted to /feedback rather than /api/client.
        serve(feedback, "pm.feedback.url", "/feedback");
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText email = activity.findViewById(R.id.et_email);
        EditText subject = activity.findViewById(R.id.et_subject);
        EditText content = activity.findViewById(R.id.et_content);
        email.setText("me@example.com");
        subject.setText("Scanner");
        content.setText("It works");
        activity.findViewById(R.id.tv_send).performClick();

        Map<String, String> form = feedback.submissions.poll(10, TimeUnit.SECONDS);
        assertEquals("me@example.com", form.get("email"));
        assertEquals("Scanner", form.get("subject"));
        assertEquals("It works", form.get("content"));
        // A Boolean condition: the content field empties only after the server has answered, so
        // await waits for that.
        await(() -> content.getText().length() == 0);
        assertEquals("", email.getText().toString());
        assertEquals(activity.getString(R.string.feedback_sent), ShadowToast.getTextOfLatestToast());
        // The send button is enabled again once the send has finished.
        assertTrue(activity.findViewById(R.id.tv_send).isEnabled());
    }
}
