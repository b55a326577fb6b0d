package com.pelnemex.assistant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.pelnemex.assistant.connect.codelink.WifiConnectService;
import com.pelnemex.assistant.iJetty.files.MessageDispatcher;
import com.pelnemex.assistant.iJetty.server.WebService;
import com.pelnemex.assistant.util.AppConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Test helper: a PC client on localhost. It starts the code-link service as the app does, sends
 * command 107 over TCP, runs the WebService the command started, and then talks HTTP to it.
 * While a request is in flight the main looper is idled, so work posted there runs.
 */
public class AssistantClient {
    public final Application app = RuntimeEnvironment.getApplication();
    public final OkHttpClient http = new OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS).build();
    public int openReply;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private ServiceController<WifiConnectService> link;
    private ServiceController<WebService> web;

    public AssistantClient start() throws Exception {
        if (AppContext.getContext() == null) {
            AppContext.getInstance().init(app);
        }
        // free ports are picked, yet another process may bind one before the app does: then start again
        for (int attempt = 1; !startOn(freePort(), freePort()); attempt++) {
            stopServices();
            if (attempt == 5) {
                throw new IOException("the app's servers did not start");
            }
        }
        return this;
    }

    private boolean startOn(int socketPort, int httpPort) throws Exception {
        AppConfig.socketPort = socketPort;
        AppConfig.httpPort = httpPort;
        web = null;
        WifiConnectService.launch(app);
        link = Robolectric.buildService(WifiConnectService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        if (socketPort == httpPort) {
            return false;
        }

        try (Socket socket = connect(AppConfig.socketPort)) {
            socket.setSoTimeout(10000);
            OutputStream out = socket.getOutputStream();
            out.write(new byte[]{0, 107, 0, 0, 0, 0, 0, 0, 0, 0});
            out.flush();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            if (in.readShort() != 107 || in.readLong() != 1L) {
                return false;
            }
            openReply = in.readByte();
        } catch (IOException e) {
            return false;
        }

        Intent started = shadowOf(app).getNextStartedService();
        web = Robolectric.buildService(WebService.class, started).create().startCommand(0, 1);
        return answers();
    }

    /** True once the app's own Jetty gives an HTTP reply; false when the service stopped itself (port taken). */
    private boolean answers() throws Exception {
        OkHttpClient quick = http.newBuilder().readTimeout(5, TimeUnit.SECONDS).build();
        for (int i = 0; i < 200 && !shadowOf(web.get()).isStoppedBySelf(); i++) {
            try (Response r = quick.newCall(new Request.Builder().url(url("/")).build()).execute()) {
                return String.valueOf(r.header("Server")).startsWith("Jetty") && !shadowOf(web.get()).isStoppedBySelf();
            } catch (IOException e) {
                Thread.sleep(50);
            }
        }
        return false;
    }

    public void stop() {
        stopServices();
        pool.shutdownNow();
        // the PC is gone: the dispatcher (one message at a time) stops waiting for it
        MessageDispatcher.getInstance().setListener(null);
        MessageDispatcher.getInstance().acknowledged = true;
    }

    private void stopServices() {
        if (web != null) {
            web.destroy();
        }
        if (link != null) {
            link.destroy();
        }
    }

    public String url(String path) {
        return "http://127.0.0.1:" + AppConfig.httpPort + path;
    }

    /** A /msg command: form fields type and data. */
    public String msg(int type, String data) throws Exception {
        Request request = new Request.Builder().url(url("/msg/"))
                .post(new FormBody.Builder().add("type", "" + type).add("data", data).build()).build();
        return new String(call(request).body().bytes(), "UTF-8");
    }

    /** A /file command: headers type and data, an optional raw body. */
    public Response file(int type, String data, byte[] body) throws Exception {
        Request.Builder b = new Request.Builder().url(url("/file/")).header("type", "" + type)
                .header("data", new String(data.getBytes("UTF-8"), "ISO-8859-1"));
        if (body != null) {
            b.post(RequestBody.create(MediaType.parse("application/octet-stream"), body));
        }
        return call(b.build());
    }

    public Response call(final Request request) throws Exception {
        return await(pool.submit(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return http.newCall(request).execute();
            }
        }));
    }

    public Future<Response> poll() throws Exception {
        return poll(false);
    }

    /** Starts a /notify long poll (on a new connection if asked); returns once the server holds or answered it. */
    public Future<Response> poll(boolean newConnection) throws Exception {
        MessageDispatcher.getInstance().acknowledged = false;
        Request.Builder b = new Request.Builder().url(url("/notify/"));
        final Request request = (newConnection ? b.header("Connection", "close") : b).build();
        Future<Response> answer = submit(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return http.newCall(request).execute();
            }
        });
        while (!MessageDispatcher.getInstance().acknowledged && !answer.isDone()) {
            Thread.sleep(10);
        }
        Thread.sleep(200);
        return answer;
    }

    public <T> Future<T> submit(Callable<T> task) {
        return pool.submit(task);
    }

    /** Waits for the future while running what is posted to the main looper. */
    public <T> T await(Future<T> future) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!future.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return future.get(1, TimeUnit.SECONDS);
    }

    /** Takes the next item while running what is posted to the main looper; null after 20 s. */
    public <T> T take(java.util.concurrent.BlockingQueue<T> queue) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        T item = null;
        while (item == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            item = queue.poll(10, TimeUnit.MILLISECONDS);
        }
        return item;
    }

    private static int freePort() throws IOException {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    private static Socket connect(int port) throws Exception {
        for (int i = 0; ; i++) {
            try {
                return new Socket("127.0.0.1", port);
            } catch (IOException e) {
                if (i > 200) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }
}
