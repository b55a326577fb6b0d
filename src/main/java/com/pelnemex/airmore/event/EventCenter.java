/*
 * Process-wide singleton that holds the web connection's flags and fans string-named events out to
 * registered listeners. The flags are volatile, so every thread sees the latest write. Each setter
 * is a plain write with no check of the other flags. sendEvent copies the listener list under its
 * lock, then calls each listener on the sending thread. A listener can therefore add or remove
 * listeners during an event, and the change applies from the next event.
 */
package com.pelnemex.airmore.event;

import java.util.ArrayList;
import java.util.List;

/**
 * State and events of the web connection: connected, server started, authorizing, exiting.
 */
public class EventCenter {

    private static class InstanceHolder {
        public static final EventCenter INSTANCE = new EventCenter();
    }

    public static EventCenter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private EventCenter() {
    }

    private volatile boolean connected = false;
    private volatile boolean serverStarted = false;
    private volatile boolean authorizing = false;
    private volatile boolean exiting = false;

    public interface EventListener<T> {
        void onEvent(String event, T data);
    }

    /**
     * Guarded by its own monitor. addListener skips a listener already present by equals, so each
     * listener is notified once per event.
     */
    private final List<EventListener<?>> listeners = new ArrayList<EventListener<?>>();

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isServerStarted() {
        return serverStarted;
    }

    public void setServerStarted(boolean serverStarted) {
        this.serverStarted = serverStarted;
    }

    public void setAuthorizing(boolean authorizing) {
        this.authorizing = authorizing;
    }

    public boolean isExiting() {
        return exiting;
    }

    public void setExiting(boolean exiting) {
        this.exiting = exiting;
    }

    /**
     * Ends the web connection; with notify the listeners get WIFI_CHANGE, as when the client disconnects.
     */
    public void closeConnection(boolean notify) {
        // connected is cleared before the event goes out, so listeners calling isConnected during
        // WIFI_CHANGE see false.
        connected = false;
        if (notify) {
            sendEvent("WIFI_CHANGE", null);
        }
    }

    public void notifyState(String event, boolean state) {
        // The state is boxed to a Boolean and arrives as the event's data argument.
        sendEvent(event, state);
    }

    public void addListener(EventListener<?> listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(EventListener<?> listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @SuppressWarnings("unchecked")
    public void sendEvent(String event, Object data) {
        List<EventListener<?>> copy;
        synchronized (listeners) {
            // The snapshot is taken under the lock and listeners run outside it. A slow listener
            // therefore doesn't block addListener or removeListener on other threads.
            copy = new ArrayList<EventListener<?>>(listeners);
        }
        // The raw type lets any data object pass whatever the listener's T is, so senders and
        // listeners must agree on the data type for each event name.
        for (EventListener listener : copy) {
            listener.onEvent(event, data);
        }
    }
}
