/*
 * Builds the photo page's single folder from a media store query and hands it to the grid
 * delegate, then listens on EventBus for photos deleted elsewhere. Registration happens in
 * bindEventListener and is undone in onDestroyView, so each view lifetime registers once.
 * handleBackPressed returns true only when it used the press to leave edit mode.
 */
package com.pelnemex.phonemanager.ui.media.presenter;

import android.provider.MediaStore;

import com.media.library.data.provider.PhotoProvider;
import com.media.library.model.PhotoItem;
import com.pelnemex.mvpframe.presenter.FragmentPresenter;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phonemanager.event.result.ResultEvent;
import com.pelnemex.phonemanager.ui.media.PhotoGridDelegate;
import com.pelnemex.phonemanager.ui.model.PhotoFolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

/**
 * The photo page: every photo of the media store in one grid. A photo deleted in the gallery
 * (ResultEvent 5) leaves the grid too. Back leaves edit mode.
 */
public class PhotoPresenter extends FragmentPresenter<PhotoGridDelegate> {

    @Override
    protected Class<PhotoGridDelegate> getDelegateClass() {
        return PhotoGridDelegate.class;
    }

    @Override
    protected void bindEventListener() {
        super.bindEventListener();
        PhotoFolder folder = new PhotoFolder();
        folder.title = getString(R.string.page_photo);
        List<PhotoItem> photos = new PhotoProvider(getActivity(), false).query(null, null, null,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
        // A null result keeps the folder's empty list, so count becomes 0 instead of throwing.
        if (photos != null) {
            folder.children = photos;
        }
        folder.count = folder.children.size();
        viewDelegate.bindCategory(folder);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onResultEvent(ResultEvent event) {
        // Only code 5 with a PhotoItem payload is acted on; every other event is ignored.
        if (event.code == 5 && event.data instanceof PhotoItem) {
            viewDelegate.removeItem((PhotoItem) event.data);
        }
    }

    @Override
    public boolean handleBackPressed() {
        if (viewDelegate != null && viewDelegate.adapter != null && viewDelegate.adapter.isEditMode()) {
            // refresh is what leaves edit mode here; returning true stops the host from handling
            // back as well.
            viewDelegate.refresh();
            return true;
        }
        return false;
    }
}
