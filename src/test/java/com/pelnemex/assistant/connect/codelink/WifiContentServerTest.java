/*
 * Drives the code-link flow from start to disconnect through AssistantClient. start sends command
 * 107 and waits for the HTTP server, then /msg commands 19, 120 and 100 follow in that order. The
 * order matters because command 100 clears the connected state that command 19 set. tearDown stops
 * the client after each test so its services and threads are gone before the next one.
 */
package com.pelnemex.assistant.connect.codelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelnemex.assistant.AssistantClient;
import com.pelnemex.assistant.event.EventDispatcher;
import com.pelnemex.assistant.util.AppConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class WifiContentServerTest {
    private final AssistantClient client = new AssistantClient();

    @After
    public void tearDown() {
        client.stop();
    }

    @Test
    public void command107StartsTheHttpServerWhichConnectsBeatsAndDisconnects() throws Exception {
        client.start();
        // openReply is the byte that follows the short 107 and the long 1 in the socket reply.
        assertEquals(1, client.openReply);

        JSONObject info = new JSONObject(client.msg(19, "{\"HostName\":\"PC-1\",\"ConnectMode\":1,\"GetMoreDetail\":1}"));
        // start set AppConfig.httpPort to a free port, and command 19 reports that port back.
        assertEquals(AppConfig.httpPort, info.getInt("Port"));
        assertTrue(info.has("Model"));
        assertTrue(info.has("UserApkCount"));
        assertTrue(EventDispatcher.getInstance().isConnected());
        assertEquals("PC-1", EventDispatcher.getInstance().getHostName());
        assertEquals(1, EventDispatcher.getInstance().getConnectMode());

        assertEquals("0", client.msg(120, "{\"TimeOut\":5}"));

        // a listener that leaves while the disconnect is announced lets the next one hear it
        final List<String> heard = new CopyOnWriteArrayList<>();
        // This listener removes itself from inside onEvent while the event is being dispatched.
        // The listener added after it must still receive the same event, so dispatch has to
        // survive removal during iteration.
        EventDispatcher.getInstance().addListener(new EventDispatcher.EventListener<Object>() {
            @Override
            public void onEvent(String event, Object data) {
                EventDispatcher.getInstance().removeListener(this);
            }
        });
        EventDispatcher.EventListener<Object> next = (event, data) -> heard.add(event);
        EventDispatcher.getInstance().addListener(next);
        assertEquals("", client.msg(100, "{}"));
        // EventDispatcher is a shared singleton, so the listener is removed before it can hear
        // events in later tests.
        EventDispatcher.getInstance().removeListener(next);
        assertTrue(heard.contains("SWITCH_CONNECT_LAYOUT"));
        assertFalse(EventDispatcher.getInstance().isConnected());
    }
}
