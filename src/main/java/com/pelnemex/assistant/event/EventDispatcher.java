/*
 * A process-wide singleton that keeps the current connection state (connected flag, host name and
 * connect mode) and passes each dispatched event name and payload to every registered listener.
 * Registration, removal and dispatch all lock the listener list. Dispatch calls the listeners on
 * the caller's thread while it holds that lock, so a listener that blocks delays other dispatches
 * and registrations.
 */
package com.pelnemex.assistant.event;

import java.util.ArrayList;
import java.util.List;

public class EventDispatcher {

    /**
     * The holder class is initialised on the first getInstance call, and the JVM makes that
     * thread-safe without explicit locking.
     */
    private static class InstanceHolder {
        public static final EventDispatcher INSTANCE = new EventDispatcher();
    }

    public static EventDispatcher getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private EventDispatcher() {
    }

    private boolean connected = false;
    private String hostName = "";
    private int connectMode = -1;

    /**
     * Only the connection state is reset here; listeners stay registered.
     */
    public void reset() {
        connected = false;
        hostName = "";
        connectMode = -1;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getHostName() {
        return hostName;
    }

    public void setConnectMode(int connectMode) {
        this.connectMode = connectMode;
    }

    public int getConnectMode() {
        return connectMode;
    }

    private List<EventListener<?>> listeners = new ArrayList<EventListener<?>>();

    public void addListener(EventListener<?> listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            // Equal listeners are added once, so each is called at most once per dispatch.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(EventListener<?> listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    public <T> void dispatch(String event, T data) {
        synchronized (listeners) {
            // a copy, so a listener may add or remove listeners while it is told
            for (EventListener listener : new ArrayList<EventListener<?>>(listeners)) {
                if (listener != null) {
                    listener.onEvent(event, data);
                }
            }
        }
    }

    public interface EventListener<Data> {
        void onEvent(String event, Data data);
    }
}
