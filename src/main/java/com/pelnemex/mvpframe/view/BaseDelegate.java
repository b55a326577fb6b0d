package com.pelnemex.mvpframe.view;

/**
 * The ViewDelegate of a page or a list row.
 */
public abstract class BaseDelegate extends ViewDelegate {
}
