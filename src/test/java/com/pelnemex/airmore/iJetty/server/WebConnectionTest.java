/*
 * Robolectric integration tests that run the web connection server inside the test process and
 * reach it over real localhost sockets, using HttpURLConnection, a raw socket and a Jetty
 * WebSocket client. Setup starts WebService the way the app does and waits for EventCenter to
 * report the server started; teardown stops the clients, destroys the service and waits for that
 * flag to clear. Most tests first call pair, which sends the request on a worker thread while the
 * test thread pumps the main looper, shows the authorisation dialog and presses a button. The
 * cookie the server sets is kept in cookie and sent back on later HTTP and WebSocket requests.
 */
package com.pelnemex.airmore.iJetty.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.pelnemex.airmore.activity.AuthDialogHostActivity;
import com.pelnemex.airmore.activity.MPHostActivity;
import com.pelnemex.airmore.event.EventCenter;
import com.pelnemex.airmore.hostbridge.CallbackHolder;
import com.pelnemex.airmore.iJetty.handler.SinglePoolMessageChannel;
import com.pelnemex.airmore.iJetty.message.MessageBuilder;
import com.pelnemex.airmore.iJetty.session.SessionState;
import com.pelnemex.airmore.receiver.PhoneReceiver;
import com.pelnemex.airmore.screen.ScreenReader;
import com.pelnemex.airmore.service.NotifyListenerService;
import com.pelnemex.phone.manager.R;

import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketClient;
import org.eclipse.jetty.websocket.WebSocketClientFactory;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A client on localhost against the web connection's Jetty server, started as the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebConnectionTest {

    private Application app;
    /**
     * Worker threads for requests whose answers wait on the phone's UI, which runs only while the
     * test thread pumps the main looper.
     */
    private final ExecutorService client = Executors.newCachedThreadPool();
    /**
     * Created by openSocket and stopped in teardown; each test opens at most one socket.
     */
    private WebSocketClientFactory sockets;
    /**
     * Replaced on each start attempt and in the restart test; teardown destroys whichever is
     * current.
     */
    private ServiceController<WebService> service;
    /**
     * Set from onOpen; the client side of the last opened WebSocket, used to send messages to the
     * server.
     */
    private WebSocket.Connection socket;
    /** The cookie the server set at pairing, sent back on every request as a browser does. */
    private String cookie;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears pairing state so that a session from an earlier test does not carry over.
        SessionState.clear();
        // the app binds the first port it finds free, yet another process may bind it first: then start again
        for (int attempt = 1; attempt <= 5 && !EventCenter.getInstance().isServerStarted(); attempt++) {
            // A failed attempt's service is destroyed before the next attempt starts another.
            if (service != null) {
                service.destroy();
            }
            WebService.start(app);
            // Under Robolectric, starting a service only records the intent, so the service is
            // then built from that intent and driven through create and onStartCommand by hand.
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(WebService.class.getName(), started.getComponent().getClassName());
            service = Robolectric.buildService(WebService.class, started).create().startCommand(0, 1);
            long end = System.currentTimeMillis() + 10000;
            // Waits until the server reports started, the service stops itself, or 10 s pass. The
            // outer loop allows up to five attempts.
            while (!EventCenter.getInstance().isServerStarted() && !shadowOf(service.get()).isStoppedBySelf()
                    && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
        }
        assertTrue(EventCenter.getInstance().isServerStarted());
    }

    private void awaitServerStarted(boolean started) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Polls every 20 ms for up to 10 s; the assert then fails with the actual state if the
        // wait timed out.
        while (EventCenter.getInstance().isServerStarted() != started && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(started, EventCenter.getInstance().isServerStarted());
    }

    @After
    public void stopServer() throws Exception {
        // shutdownNow interrupts workers still blocked on a request.
        client.shutdownNow();
        if (sockets != null) {
            sockets.stop();
        }
        service.destroy();
        // Waiting for the flag to clear keeps the next test's setup from seeing a stale started
        // state.
        awaitServerStarted(false);
    }

    private static class Response {
        int code;
        String body;
        HttpURLConnection conn;
    }

    private Response http(String method, String query, byte[] body, String contentType, String range) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + WebService.port + query).openConnection();
        conn.setRequestMethod(method);
        // The 30 s read timeout bounds requests that wait on the phone's dialog.
        conn.setReadTimeout(30000);
        if (cookie != null) {
            conn.setRequestProperty("Cookie", cookie);
        }
        if (range != null) {
            conn.setRequestProperty("Range", range);
        }
        if (body != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            OutputStream os = conn.getOutputStream();
            os.write(body);
            os.close();
        }
        Response r = new Response();
        r.code = conn.getResponseCode();
        if (conn.getHeaderField("Set-Cookie") != null) {
            // Keeps only the name=value part before the first ';', which is the form a Cookie
            // header takes. A later Set-Cookie replaces it.
            cookie = conn.getHeaderField("Set-Cookie").split(";")[0];
        }
        // For status 400 and above, HttpURLConnection throws from getInputStream, so the error
        // stream is read instead. That stream can be null when there is no body, hence the check
        // below.
        InputStream in = r.code < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        r.body = out.toString("UTF-8");
        r.conn = conn;
        return r;
    }

    /** A GET sent from 127.0.0.2, another client address on this machine; returns the raw answer. */
    private String getFromOtherAddress(String query) throws Exception {
        Socket socket = new Socket();
        socket.bind(new InetSocketAddress("127.0.0.2", 0));
        socket.connect(new InetSocketAddress("127.0.0.1", WebService.port), 5000);
        // HTTP/1.0 makes the server close the connection after replying, so reading to end of
        // stream terminates. The status line and headers stay in the returned text.
        socket.getOutputStream().write(("GET " + query + " HTTP/1.0\r\n\r\n").getBytes("UTF-8"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = socket.getInputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        socket.close();
        return out.toString("UTF-8");
    }

    private Response get(String query) throws Exception {
        return http("GET", query, null, null, null);
    }

    /** Runs the main looper (the phone's UI) until the client's call has its answer. */
    private <T> T awaitOnMain(Future<T> future) throws Exception {
        // Each pass drains the main looper and then sleeps so worker threads can progress. After
        // 20 s, future.get throws a TimeoutException within 1 s if the call is still not done.
        long end = System.currentTimeMillis() + 20000;
        while (!future.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return future.get(1, TimeUnit.SECONDS);
    }

    /** The client asks to pair; the phone shows the dialog and the user presses the given button. */
    private String pair(int button) throws Exception {
        // The request runs on a worker because the server holds its answer until a dialog button
        // is pressed, and that can only happen on this thread.
        Future<Response> answer = client.submit(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return http("POST", "/?Key=PhoneRequestAuthorization", "{\"id\":\"browser-1\"}".getBytes("UTF-8"),
                        "text/plain", null);
            }
        });
        Intent shown = null;
        long end = System.currentTimeMillis() + 20000;
        // Pumps the main looper until the server's request to show the dialog appears as a started
        // activity.
        while (shown == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            shown = shadowOf(app).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertNotNull("no pairing dialog", shown);
        assertEquals(AuthDialogHostActivity.class.getName(), shown.getComponent().getClassName());
        // Robolectric does not launch started activities itself, so the host is built from the
        // recorded intent, and its setup shows the dialog.
        Robolectric.buildActivity(AuthDialogHostActivity.class, shown).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(button).performClick();
        Response r = awaitOnMain(answer);
        // Tests expect body "true" after accept and "false" after reject.
        assertEquals(200, r.code);
        return r.body;
    }

    private BlockingQueue<String> openSocket(String path) throws Exception {
        sockets = new WebSocketClientFactory();
        sockets.start();
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        WebSocketClient ws = sockets.newWebSocketClient();
        if (cookie != null) {
            // The stored cookie is split into its name and value for the WebSocket handshake.
            ws.getCookies().put(cookie.split("=")[0], cookie.split("=")[1]);
        }
        ws.open(new URI("ws://127.0.0.1:" + WebService.port + path), new WebSocket.OnTextMessage() {
            @Override
            public void onMessage(String data) {
                received.add(data);
            }

            @Override
            public void onOpen(Connection connection) {
                socket = connection;
            }

            @Override
            public void onClose(int closeCode, String message) {
            }
        }).get(10, TimeUnit.SECONDS);
        // Messages that arrive before the test reads them wait in this queue.
        return received;
    }

    private JSONObject nextMessage(BlockingQueue<String> queue, String name) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // The main looper is idled between polls so that broadcasts and callbacks handled on
            // it can produce the message. Messages with another Name are dropped.
            shadowOf(Looper.getMainLooper()).idle();
            String text = queue.poll(20, TimeUnit.MILLISECONDS);
            if (text != null && name.equals(new JSONObject(text).optString("Name"))) {
                return new JSONObject(text);
            }
        }
        throw new AssertionError("no " + name + " message");
    }

    @Test
    public void servesTheWebPage() throws Exception {
        Response page = get("/");
        assertEquals(200, page.code);
        // The page is recognised by containing the pairing request key.
        assertTrue(page.body.contains("PhoneRequestAuthorization"));
        assertEquals(200, get("/favicon.png").code);
    }

    @Test
    public void refusesApiCallsBeforePairing() throws Exception {
        assertEquals(401, get("/?Key=PickScreenShot&NextStep=Download").code);
        // PhoneCheckAuthorization is answered even before pairing, with "0" as a JSON string.
        assertEquals("\"0\"", get("/?Key=PhoneCheckAuthorization").body);
    }

    @Test
    public void pairsWhenThePhoneAccepts() throws Exception {
        assertEquals("true", pair(R.id.btn_auth_accept));
        assertTrue(EventCenter.getInstance().isConnected());
        // A 404 rather than a 401 shows that the request passed the pairing check and failed only
        // on the missing file.
        assertEquals(404, get("/?Key=DownloadFile&Path=/no/such/file").code);
        // the session belongs to the paired address only
        assertTrue(getFromOtherAddress("/?Key=DownloadFile&Path=/no/such/file").startsWith("HTTP/1.1 401"));
        // The other address gets "2", unlike the "0" returned before any pairing; the body follows
        // directly after the blank line that ends the headers.
        assertTrue(getFromOtherAddress("/?Key=PhoneCheckAuthorization").endsWith("\r\n\r\n\"2\""));
    }

    @Test
    public void anotherClientOnThePairedAddressWithoutThePairingCookieIsRefused() throws Exception {
        pair(R.id.btn_auth_accept);
        String paired = cookie;
        // Dropping the cookie makes the test act as a second client on the same address; both the
        // API and the channel path must refuse it.
        cookie = null;
        assertEquals(401, get("/?Key=DownloadFile&Path=/no/such/file").code);
        assertEquals(401, get("/channel.do").code);
        cookie = paired;
        assertEquals(404, get("/?Key=DownloadFile&Path=/no/such/file").code);
        // without the cookie, pairing asks the phone again instead of answering true at once
        cookie = null;
        assertEquals("true", pair(R.id.btn_auth_accept));
        assertEquals(404, get("/?Key=DownloadFile&Path=/no/such/file").code);
    }

    @Test
    public void staysRefusedWhenThePhoneRejects() throws Exception {
        assertEquals("false", pair(R.id.btn_auth_reject));
        // A rejected pairing leaves API calls refused.
        assertEquals(401, get("/?Key=DownloadFile&Path=/no/such/file").code);
    }

    @Test
    public void pairingIsRefusedWhenNoDialogCanBeShown() throws Exception {
        CallbackHolder.AuthListener dialogs = CallbackHolder.getInstance().getAuthListener();
        // With no listener, the server has nothing to show the dialog with. The listener is
        // restored in finally because CallbackHolder is a shared singleton.
        CallbackHolder.getInstance().setAuthListener(null);
        try {
            Future<Response> answer = client.submit(new Callable<Response>() {
                @Override
                public Response call() throws Exception {
                    return http("POST", "/?Key=PhoneRequestAuthorization", "{\"id\":\"browser-1\"}".getBytes("UTF-8"),
                            "text/plain", null);
                }
            });
            // The request must still be answered, with "false", rather than hang.
            assertEquals("false", awaitOnMain(answer).body);
        } finally {
            CallbackHolder.getInstance().setAuthListener(dialogs);
        }
    }

    @Test
    public void theServerRunsInTheForegroundAndARestartRestoresThePairedClient() throws Exception {
        pair(R.id.btn_auth_accept);
        service.destroy();
        awaitServerStarted(false);
        // The static pairing fields and the connected flag are wiped so that only state the
        // service kept elsewhere can restore the pairing.
        WebService.remoteAddr = "";
        WebService.secret = "";
        WebService.lastRequestTime = 0;
        EventCenter.getInstance().setConnected(false);
        // Built without the intent from WebService.start, with start id 2.
        service = Robolectric.buildService(WebService.class).create().startCommand(0, 2);
        awaitServerStarted(true);
        // The service must be in the foreground under notification id 1010.
        assertEquals(1010, shadowOf(service.get()).getLastForegroundNotificationId());
        // Android 8+ stops a service that goes foreground without a notification channel unless the app targets below 26
        assertTrue(shadowOf(service.get()).getLastForegroundNotification().getChannelId() != null
                || app.getApplicationInfo().targetSdkVersion < 26);
        assertTrue(EventCenter.getInstance().isConnected());
        // A 404 with the cookie kept from before the restart shows that the pairing was restored.
        assertEquals(404, get("/?Key=DownloadFile&Path=/no/such/file").code);
    }

    @Test
    public void screenshotAnswersZeroWhileTheScreenIsNotShared() throws Exception {
        pair(R.id.btn_auth_accept);
        // Runs on a worker in case the answer waits on the main thread. The body "0" is expected
        // while no screen share is active.
        Future<Response> shot = client.submit(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return get("/?Key=PickScreenShot&NextStep=Save");
            }
        });
        Response r = awaitOnMain(shot);
        assertEquals(200, r.code);
        assertEquals("0", r.body);
    }

    @Test
    public void uploadsAFileAndDownloadsARange() throws Exception {
        pair(R.id.btn_auth_accept);
        File dir = new File(app.getFilesDir(), "uploads");
        String boundary = "----b0undary";
        // One file part whose content "hello world" is 11 bytes.
        String multipart = "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"note.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\n"
                + "hello world\r\n"
                + "--" + boundary + "--\r\n";
        Response up = http("POST", "/?Key=UploadByStream&Path=" + dir.getAbsolutePath(), multipart.getBytes("UTF-8"),
                "multipart/form-data; boundary=" + boundary, null);
        assertEquals(200, up.code);
        // The reply is a JSON array of saved paths; the first must be note.txt inside dir.
        String saved = new JSONArray(up.body).getString(0);
        assertEquals(new File(dir, "note.txt").getAbsolutePath(), saved);

        // bytes=6- asks for offset 6 to the end: bytes 6 to 10 of 11 give "world" and
        // Content-Range "bytes 6-10/11".
        Response part = http("GET", "/?Key=DownloadFile&Path=" + saved, null, null, "bytes=6-");
        assertEquals(206, part.code);
        assertEquals("world", part.body);
        assertEquals("bytes 6-10/11", part.conn.getHeaderField("Content-Range"));
        // bytes=0-4 is inclusive, so it gives the first five bytes, "hello".
        Response head = http("GET", "/?Key=DownloadFile&Path=" + saved, null, null, "bytes=0-4");
        assertEquals(206, head.code);
        assertEquals("hello", head.body);
    }

    @Test
    public void answersWithTheWholeReplyWhenItIsNotAscii() throws Exception {
        pair(R.id.btn_auth_accept);
        File dir = new File(app.getFilesDir(), "uploads");
        String boundary = "----b0undary";
        // The filename holds é encoded as UTF-8. The reply must come back whole enough to parse as
        // JSON and name a real file.
        String multipart = "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"caf\u00e9.txt\"\r\n\r\n"
                + "x\r\n--" + boundary + "--\r\n";
        Response up = http("POST", "/?Key=UploadByStream&Path=" + dir.getAbsolutePath(), multipart.getBytes("UTF-8"),
                "multipart/form-data; boundary=" + boundary, null);
        assertEquals(200, up.code);
        assertTrue(new File(new JSONArray(up.body).getString(0)).isFile());
    }

    @Test
    public void channelReportsASentSms() throws Exception {
        pair(R.id.btn_auth_accept);
        BlockingQueue<String> channel = openSocket("/channel.do");
        // The sent broadcast and then the delivered broadcast carry the same UniqueID. RESULT_OK
        // is passed as the initial result code the receiver reads.
        for (String action : new String[]{"com.pelnemex.airmore.SENT_SMS_ACTION", "com.pelnemex.airmore.DELIVERED_SMS_ACTION"}) {
            Intent intent = new Intent(action).setPackage(app.getPackageName());
            intent.putExtra("UniqueID", "sms-7");
            intent.putExtra("Number", "5550100");
            intent.putExtra("Content", "see you");
            intent.putExtra("SendTime", System.currentTimeMillis());
            app.sendOrderedBroadcast(intent, null, null, null, Activity.RESULT_OK, null, null);
            shadowOf(Looper.getMainLooper()).idle();
            // The pause gives asynchronous handling time between the two broadcasts.
            Thread.sleep(200);
        }
        JSONObject sent = nextMessage(channel, "MessageSent");
        assertEquals("sms-7", sent.getString("ID"));
    }

    @Test
    public void channelReportsARingingCall() throws Exception {
        pair(R.id.btn_auth_accept);
        BlockingQueue<String> channel = openSocket("/channel.do");
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM is ready and the call state is ringing before PhoneReceiver is called directly
        // with a PHONE_STATE intent.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        Intent ringing = new Intent("android.intent.action.PHONE_STATE");
        ringing.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5550123");
        new PhoneReceiver().onReceive(app, ringing);
        JSONObject call = nextMessage(channel, "CallRinging");
        // Msg holds a JSON string that is parsed a second time.
        assertEquals("5550123", new JSONObject(call.getString("Msg")).getString("Number"));
    }

    @Test
    public void channelForwardsAnotherAppsNotification() throws Exception {
        pair(R.id.btn_auth_accept);
        BlockingQueue<String> channel = openSocket("/channel.do");
        // The listener is built and called directly instead of being bound by the system.
        NotifyListenerService listener = Robolectric.buildService(NotifyListenerService.class).create().get();
        Notification notification = new Notification.Builder(app, "chat")
                .setSmallIcon(R.mipmap.logo_pm).setContentTitle("Ann").setContentText("Lunch?").build();
        listener.onNotificationPosted(new StatusBarNotification("com.example.chat", "com.example.chat", 9, null,
                Process.myUid(), 0, notification, Process.myUserHandle(), null, System.currentTimeMillis()));
        // Msg is nested JSON carrying the posting package and the notification text.
        JSONObject msg = new JSONObject(nextMessage(channel, "Notification").getString("Msg"));
        assertEquals("com.example.chat", msg.getString("Package"));
        assertEquals("Lunch?", msg.getString("Content"));
    }

    /**
     * CallNotify reaches the hang-up; API 35's framework ITelephony (which the sandbox loads before
     * stubs/) has no endCall(), so it is answered false, and the channel must stay open.
     */
    @Test
    public void callNotifyTriesTheHangUpAndKeepsTheChannel() throws Exception {
        pair(R.id.btn_auth_accept);
        BlockingQueue<String> channel = openSocket("/channel.do");
        // The Msg value is itself an escaped JSON string, {"Action":0}.
        socket.sendMessage("{\"ID\":\"c1\",\"Name\":\"CallNotify\",\"Msg\":\"{\\\"Action\\\":0}\"}");
        String answered = null;
        long end = System.currentTimeMillis() + 10000;
        while (answered == null && System.currentTimeMillis() < end) {
            // The answer is read from the ChannelMsgProcess log tag; the last entry logged under
            // it wins.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ChannelMsgProcess")) {
                answered = item.msg;
            }
            Thread.sleep(20);
        }
        assertEquals("handleEndCall:false", answered);
        assertTrue(socket.isOpen());
        // A Ping posted after the failed hang-up must still reach the client over the same
        // channel.
        SinglePoolMessageChannel.getInstance().postMessage(MessageBuilder.build("p1", "Ping", ""));
        assertEquals("p1", nextMessage(channel, "Ping").getString("ID"));
    }

    @Test
    public void aReleasedScreenReaderEndsItsThread() throws Exception {
        ScreenReader reader = new ScreenReader(null, 360, 640, 160);
        reader.start();
        Thread.sleep(500);
        reader.release();
        // The reader is a thread; release must let it end within the 5 s join.
        reader.join(5000);
        assertFalse(reader.isAlive());
    }

    @Test
    public void mirrorSocketAsksForCaptureAndReportsARefusal() throws Exception {
        pair(R.id.btn_auth_accept);
        // Opening the mirror path must make the phone start MPHostActivity to ask for capture
        // consent.
        BlockingQueue<String> mirror = openSocket("/mirror.do");
        Intent asked = null;
        long end = System.currentTimeMillis() + 10000;
        while (asked == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            asked = shadowOf(app).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertNotNull(asked);
        assertEquals(MPHostActivity.class.getName(), asked.getComponent().getClassName());
        MPHostActivity host = Robolectric.buildActivity(MPHostActivity.class, asked).setup().get();
        Intent consent = shadowOf(host).getNextStartedActivityForResult().intent;
        // Answering the consent request with RESULT_CANCELED acts as the user's refusal. The
        // socket must then receive "cmd-GetMP-Resp:0" and the host must finish.
        shadowOf(host).receiveResult(consent, Activity.RESULT_CANCELED, null);
        assertEquals("cmd-GetMP-Resp:0", mirror.poll(10, TimeUnit.SECONDS));
        assertTrue(host.isFinishing());
    }
}
