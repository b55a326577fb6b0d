package com.pelnemex.mvpframe.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnemex.mvpframe.view.ViewDelegate;

/**
 * An Activity that shows a ViewDelegate: onCreate makes the delegate of getDelegateClass() (also
 * named getPresenterClass()), shows its root view, then calls initViews() and bindEventListener().
 * The delegate is held as both viewDelegate and presenter.
 */
public abstract class PresenterActivity<T extends ViewDelegate> extends AppCompatActivity {
    protected T viewDelegate;
    protected T presenter;
    protected Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            viewDelegate = getDelegateClass().newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("create delegate fail", e);
        }
        presenter = viewDelegate;
        viewDelegate.create(getLayoutInflater(), null, savedInstanceState);
        setContentView(viewDelegate.getRootView());
        initViews();
        bindEventListener();
    }

    protected Class<T> getDelegateClass() {
        return getPresenterClass();
    }

    protected Class<T> getPresenterClass() {
        throw new IllegalStateException(getClass().getName() + " names no delegate class");
    }

    /** Called once the delegate's views exist. */
    protected void initViews() {
    }

    /** Called after initViews(), to attach the listeners. */
    protected void bindEventListener() {
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
