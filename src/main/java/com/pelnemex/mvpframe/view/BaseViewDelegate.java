package com.pelnemex.mvpframe.view;

/**
 * The ViewDelegate of a screen.
 */
public abstract class BaseViewDelegate extends ViewDelegate {
}
