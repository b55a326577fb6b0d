/*
 * Checks the screen-mirror WebSocket at /mirror.do and the screenshot message types. Opening the
 * socket and sending a refresh each start MPHostActivity. PickAndSave and
 * ClientSocketServlet.broadcast are answered over the socket as binary frames. Other tests check
 * that a released ScreenReader thread ends and that screenshots are refused while no capture runs.
 */
package com.pelnemex.assistant.iJetty.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelnemex.assistant.AssistantClient;
import com.pelnemex.assistant.screen.ScreenReader;
import com.pelnemex.phone.manager.activity.MPHostActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

@RunWith(RobolectricTestRunner.class)
public class ClientSocketServletTest {
    private final AssistantClient client = new AssistantClient();

    @Before
    public void setUp() throws Exception {
        client.start();
    }

    @After
    public void tearDown() {
        client.stop();
    }

    /**
     * Waits up to about 5 s (500 tries, 10 ms apart) for a started activity, idling the main
     * looper each time so that starts posted to it take place. It returns null if none came, and
     * the caller's getComponent then fails the test.
     */
    private Intent nextActivity() throws Exception {
        for (int i = 0; i < 500; i++) {
            Intent intent = shadowOf(client.app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void mirrorAsksForCaptureAndAnswersScreenshotWithoutCapture() throws Exception {
        // Only binary frames are collected, because only the ByteString onMessage is overridden;
        // each frame is read as UTF-8 text.
        final BlockingQueue<String> frames = new LinkedBlockingQueue<>();
        WebSocket socket = client.http.newWebSocket(new Request.Builder().url(client.url("/mirror.do")).build(),
                new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket webSocket, ByteString bytes) {
                        frames.add(bytes.utf8());
                    }
                });
        // opening asks the host for screen-capture consent
        assertEquals(MPHostActivity.class.getName(), nextActivity().getComponent().getClassName());

        socket.send("cmd-Refresh-Req:");
        assertEquals(MPHostActivity.class.getName(), nextActivity().getComponent().getClassName());

        socket.send("cmd-PickAndSave-Req:");
        // PickAndSave is answered over the socket with result 0.
        assertEquals("cmd-PickAndSave-Resp:0", client.take(frames));

        // The static broadcast reaches the open socket without any request from it.
        ClientSocketServlet.broadcast("cmd-Rotation-Resp:1");
        assertEquals("cmd-Rotation-Resp:1", client.take(frames));
        socket.close(1000, "bye");
    }

    @Test
    public void aReleasedScreenReaderEndsItsThread() throws Exception {
        ScreenReader reader = new ScreenReader(null, 360, 640, 160);
        reader.start();
        // Lets the thread run before release is called.
        Thread.sleep(500);
        reader.release();
        // Waits up to 5 s for the thread to end.
        reader.join(5000);
        assertFalse(reader.isAlive());
    }

    @Test
    public void screenshotIsRefusedWhileNoCaptureRuns() throws Exception {
        Response shot = client.call(new Request.Builder().url(client.url("/msg/"))
                .post(new FormBody.Builder().add("type", "121").add("data", "{}").build()).build());
        // Type 121 through /msg/ is refused with 400 while no capture runs.
        assertEquals(400, shot.code());
        // a second shot within 2 s is refused before any capture is tried
        assertEquals(400, client.file(122, "{}", null).code());
        // Once the 2 s window has passed, the same request fails with 404 instead.
        Thread.sleep(2100);
        assertEquals(404, client.file(122, "{}", null).code());
    }
}
