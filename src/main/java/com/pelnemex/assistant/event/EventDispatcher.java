package com.pelnemex.assistant.event;

import java.util.ArrayList;
import java.util.List;

public class EventDispatcher {

    private static class InstanceHolder {
        public static final EventDispatcher INSTANCE = new EventDispatcher();
    }

    public static EventDispatcher getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private EventDispatcher() {
    }

    private boolean connected = false;
    private String tag = "";
    private int code = -1;

    public void reset() {
        connected = false;
        tag = "";
        code = -1;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    private List<EventListener<?>> listeners = new ArrayList<EventListener<?>>();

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
