package com.pelnemex.mvpframe.view;

/**
 * A view's answer to its presenter (a click, a selection).
 */
public interface Callback<T> {
    void onCallback(T data);
}
