package com.pelnemex.mvpframe.presenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pelnemex.mvpframe.view.ViewDelegate;

/**
 * A Fragment that shows a ViewDelegate (a page of a pager): onCreateView makes the delegate of
 * getDelegateClass(), and bindEventListener() runs once its views exist.
 */
public abstract class FragmentPresenter<T extends ViewDelegate> extends Fragment {
    protected T viewDelegate;

    protected abstract Class<T> getDelegateClass();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            viewDelegate = getDelegateClass().newInstance();
        } catch (java.lang.InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("create delegate fail", e);
        }
        viewDelegate.create(inflater, container, savedInstanceState);
        return viewDelegate.getRootView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindEventListener();
    }

    protected void bindEventListener() {
    }

    /** True when the page used the back key itself. */
    public boolean handleBackPressed() {
        return false;
    }
}
