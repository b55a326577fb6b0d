package com.pelnemex.phonemanager.event.bus;

/**
 * Posted on EventBus to show or hide the home screen's floating button.
 */
public class FabEvent {
    public boolean show;

    public FabEvent(boolean show) {
        this.show = show;
    }
}
