package com.pelnemex.phonemanager.event.result;

/**
 * Posted on EventBus when a screen changed data that another one shows (code 5: a photo was
 * deleted; data is the item).
 */
public class ResultEvent {
    public int code;
    public Object data;

    public ResultEvent(int code, Object data) {
        this.code = code;
        this.data = data;
    }
}
