/*
 * Checks the path from a new inbox SMS to two outputs. A fake WebSocket connection, opened through
 * a ChannelSocketServlet client, records what the channel sends, and a MessageDispatcher listener
 * records what the poll receives. Two rows go into the SMS table through the content resolver, and
 * idling the main looper delivers their change notifications. The test then waits for the
 * asynchronous delivery and checks that only the new unread message arrived, in both outputs.
 * tearDown clears the static client list and the listener so later tests start empty.
 */
package com.pelnemex.assistant.sms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony.Sms;

import com.pelnemex.assistant.iJetty.contact.TableProvider;
import com.pelnemex.assistant.iJetty.files.MessageDispatcher;
import com.pelnemex.assistant.iJetty.servlet.ChannelSocketServlet;

import org.eclipse.jetty.websocket.WebSocket;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SmsContentObserverTest {

    @After
    public void tearDown() {
        // The client list is static and outlives the test, so the client opened here must be
        // removed.
        ChannelSocketServlet.getClients().clear();
        MessageDispatcher.getInstance().setListener(null);
    }

    /**
     * The application's start registers the observers: a new inbox SMS reaches the channel's client and the
     * /notify poll; an older one that is only marked read reaches neither.
     */
    @Test
    public void receivedSmsIsPushedToChannelClients() throws Exception {
        final List<String> sent = new CopyOnWriteArrayList<>();
        // The proxy stands in for a socket: sendMessage calls are captured, and isOpen answers
        // true so the client counts as connected. getMaxIdleTime answers 0 because an int result
        // cannot be null, and every other method returns null.
        WebSocket.Connection connection = (WebSocket.Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{WebSocket.Connection.class}, (proxy, method, args) -> {
                    if (method.getName().equals("sendMessage")) {
                        sent.add((String) args[0]);
                    }
                    return method.getName().equals("isOpen") ? Boolean.TRUE
                            : method.getName().equals("getMaxIdleTime") ? 0 : null;
                });
        ((ChannelSocketServlet.ChannelClient) new ChannelSocketServlet().doWebSocketConnect(null, null)).onOpen(connection);

        final List<String> polled = new CopyOnWriteArrayList<>();
        MessageDispatcher.getInstance().setListener(result -> polled.add((String) result));

        // Registering TableProvider for the SMS authority gives the resolver a backing table for
        // the inserts, updates and queries below.
        TableProvider.register(Sms.CONTENT_URI.getAuthority());
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues old = new ContentValues();
        old.put(Sms.ADDRESS, "5550199");
        old.put(Sms.BODY, "read before");
        // Dated one day (86400000 ms) back and then marked read by the update, so it must not be
        // reported as a received message.
        old.put(Sms.DATE, System.currentTimeMillis() - 86400000L);
        old.put(Sms.TYPE, Sms.MESSAGE_TYPE_INBOX);
        old.put(Sms.READ, 0);
        Uri oldUri = resolver.insert(Uri.parse("content://sms/"), old);
        old.put(Sms.READ, 1);
        resolver.update(oldUri, old, null, null);
        resolver.notifyChange(oldUri, null);
        // Idling runs the observer callbacks that notifyChange posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        ContentValues v = new ContentValues();
        v.put(Sms.THREAD_ID, 4);
        v.put(Sms.ADDRESS, "5550100");
        v.put(Sms.BODY, "hello");
        v.put(Sms.DATE, System.currentTimeMillis());
        v.put(Sms.TYPE, Sms.MESSAGE_TYPE_INBOX);
        v.put(Sms.READ, 0);
        Uri uri = resolver.insert(Uri.parse("content://sms/"), v);
        resolver.notifyChange(uri, null);
        shadowOf(Looper.getMainLooper()).idle();

        // Delivery happens off the main thread, so this waits up to 100 × 50 ms, five seconds,
        // until both lists hold something. The size check then shows that the old message was
        // never sent.
        for (int i = 0; i < 100 && (sent.isEmpty() || polled.isEmpty()); i++) {
            Thread.sleep(50);
        }
        assertEquals(1, sent.size());
        JSONObject message = new JSONObject(sent.get(0));
        assertEquals("MessageReceived", message.getString("K"));
        assertEquals("hello", message.getJSONObject("V").getString("Content"));
        // The ID joins the row id from the returned URI with the thread id 4; row 2, for example,
        // gives "2_4".
        assertEquals(uri.getLastPathSegment() + "_4", message.getJSONObject("V").getString("ID"));
        assertEquals("hello", new JSONObject(polled.get(0)).getString("Content"));
        MessageDispatcher.getInstance().acknowledged = true;
    }
}
