/*
 * Decides what back does on the storage page. It leaves edit mode first; otherwise it loads the
 * parent of the path bar's current path with that folder's saved scroll state. At the storage list
 * it returns false so the host handles back.
 */
package com.pelnemex.phonemanager.ui.media.presenter;

import android.text.TextUtils;

import com.pelnemex.mvpframe.presenter.FragmentPresenter;
import com.pelnemex.phonemanager.ui.media.StorageDelegate;

import java.io.File;

/**
 * The storage page. Back leaves edit mode, then goes up one folder until the list of storages.
 */
public class StoragePresenter extends FragmentPresenter<StorageDelegate> {

    @Override
    protected Class<StorageDelegate> getDelegateClass() {
        return StorageDelegate.class;
    }

    @Override
    public boolean handleBackPressed() {
        if (viewDelegate == null || viewDelegate.adapter == null) {
            return false;
        }
        if (viewDelegate.adapter.isEditMode()) {
            viewDelegate.refresh();
            return true;
        }
        String path = viewDelegate.pathBar.getCurrentPath();
        // An empty path, or the separator alone, means the storage list is showing, the top of
        // this page.
        if (TextUtils.isEmpty(path) || File.separator.equals(path)) {
            return false;
        }
        String parent = new File(path).getParent();
        // getParent gives null for a path with no parent part, such as a bare name, and the
        // storage list is loaded then.
        if (parent == null) {
            parent = File.separator;
        }
        viewDelegate.loadDirectory(parent, viewDelegate.getScrollState(parent));
        return true;
    }
}
