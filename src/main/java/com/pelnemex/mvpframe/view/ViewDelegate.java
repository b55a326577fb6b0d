package com.pelnemex.mvpframe.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * The view half of a screen, a page or a list row: it inflates its layout and finds its views;
 * the presenter (an Activity or Fragment) drives it.
 */
public abstract class ViewDelegate {
    private View rootView;
    private Activity activity;

    public abstract int getLayoutId();

    /** Inflates the layout (not attached to parent) and then calls initViews(). */
    public void create(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        activity = context instanceof Activity ? (Activity) context : null;
        rootView = inflater.inflate(getLayoutId(), parent, false);
        initViews();
    }

    /** Finds the views; subclasses call super first. */
    public void initViews() {
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) rootView.findViewById(id);
    }

    public View getRootView() {
        return rootView;
    }

    public Activity getActivity() {
        return activity;
    }

    public void showMessage(String message) {
        Toast.makeText(rootView.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
