/*
 * Robolectric test that runs UploadErrorInfoService against a local Jetty server and checks what
 * happens to a crash report file after each upload attempt. serve starts a server on a free port,
 * records each request body in a queue and answers with the given statuses in turn. It also points
 * UploadManager.serverUrl at that server, so it must run before the service handles an intent.
 * crashFile writes the report into apo_crash under AppStorage's base path. The test runs three
 * rounds: a success deletes the file, two failures keep it, and a failure followed by a successful
 * retry deletes it.
 */
package com.example.xender.errorinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RunWith(RobolectricTestRunner.class)
public class UploadErrorInfoServiceTest {
    /**
     * Each serve call replaces this field, so tearDown stops only the latest server; the test
     * stops earlier servers itself before each new serve.
     */
    private Server server;

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private BlockingQueue<String> serve(final int... statuses) throws Exception {
        final BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
        final java.util.concurrent.atomic.AtomicInteger served = new java.util.concurrent.atomic.AtomicInteger();
        // Port 0 lets Jetty pick a free port, which is read back from the connector once the
        // server has started.
        server = new Server(0);
        server.setHandler(new AbstractHandler() {
            @Override
            public void handle(String target, Request base, HttpServletRequest request, HttpServletResponse response)
                    throws java.io.IOException {
                StringBuilder body = new StringBuilder();
                java.io.BufferedReader in = request.getReader();
                // Lines are joined without separators; the single-line reports used here still
                // compare exactly.
                for (String line; (line = in.readLine()) != null; ) {
                    body.append(line);
                }
                bodies.add(body.toString());
                // served counts requests and Math.min clamps the index to the last status. With
                // serve(500, 200), the first request gets 500 and every later one gets 200.
                response.setStatus(statuses[Math.min(served.getAndIncrement(), statuses.length - 1)]);
                // Marks the request as answered so that Jetty sends the status set here.
                base.setHandled(true);
            }
        });
        server.start();
        // The URL is set after start because the port is known only then.
        UploadManager.serverUrl = "http://127.0.0.1:" + server.getConnectors()[0].getLocalPort() + "/upload";
        return bodies;
    }

    private static File crashFile(String text) throws Exception {
        File dir = new File(AppStorage.getBasePath() + "/apo_crash/");
        dir.mkdirs();
        File f = new File(dir, "crash-1.txt");
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
        return f;
    }

    @Test
    public void uploadedReportIsDeletedAndAFailedOneRetriedOnceAndKept() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BlockingQueue<String> bodies = serve(200);
        File report = crashFile("java.lang.NullPointerException at Foo");
        // One service instance is reused for all three rounds, and onHandleIntent is called
        // directly on the test thread.
        UploadErrorInfoService service = Robolectric.buildService(UploadErrorInfoService.class).create().get();
        service.onHandleIntent(new Intent());
        assertEquals("java.lang.NullPointerException at Foo", bodies.poll(10, TimeUnit.SECONDS));
        // The file may be deleted after the response arrives, so the test polls for up to 100 × 50
        // ms = 5 s instead of checking once.
        for (int i = 0; i < 100 && report.exists(); i++) {
            Thread.sleep(50);
        }
        assertFalse(report.exists());

        server.stop();
        bodies = serve(500);
        report = crashFile("second crash");
        service.onHandleIntent(new Intent());
        assertEquals("second crash", bodies.poll(10, TimeUnit.SECONDS));
        // For one intent the same body arrives twice: the retry after the first 500. With every
        // answer 500, the file must survive.
        assertEquals("second crash", bodies.poll(10, TimeUnit.SECONDS));
        // A fixed pause lets any late deletion happen before the test asserts that the file is
        // still there.
        Thread.sleep(300);
        assertTrue(report.exists());

        server.stop();
        bodies = serve(500, 200); // the retry gets through: the report is deleted
        // The second report is still on disk, so no new file is written; the first attempt gets
        // 500 and the retry gets 200.
        service.onHandleIntent(new Intent());
        assertEquals("second crash", bodies.poll(10, TimeUnit.SECONDS));
        assertEquals("second crash", bodies.poll(10, TimeUnit.SECONDS));
        for (int i = 0; i < 100 && report.exists(); i++) {
            Thread.sleep(50);
        }
        assertFalse(report.exists());
    }
}
