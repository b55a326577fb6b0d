/*
 * Binds one photo grid cell: a thumbnail loaded through Universal Image Loader with the shared
 * photo options, a selection marker, and a fog layer drawn over checked cells. The icon's tag
 * holds the path last requested, so a rebound cell does not request the same image again.
 * initViews must run before bind or setChecked.
 */
package com.pelnemex.phonemanager.ui.media;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.pelnemex.mvpframe.view.BaseDelegate;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phonemanager.filemanager.ThumbnailCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.media.library.model.PhotoItem;

/**
 * 九宫格中的项目
 */
public class PhotoGridItem extends BaseDelegate {

    public ImageView icon;
    public ImageView radio;

    public View fogLayer;

    @Override
    public int getLayoutId() {
        return R.layout.grid_item_photo;
    }

    @Override
    public void initViews() {
        super.initViews();
        icon = (ImageView) findView(R.id.grid_icon);
        radio = (ImageView) findView(R.id.iv_radio);
        fogLayer = findView(R.id.rl_fog_layer);
    }

    /**
     * selectable only toggles the marker's visibility; its checked state comes from setChecked.
     */
    public void bind(PhotoItem data, boolean selectable) {
        if (selectable) {
            radio.setVisibility(View.VISIBLE);
        } else {
            radio.setVisibility(View.GONE);
        }

        // An empty path shows the default photo and clears the tag, so the next real path bound to
        // this cell is always requested.
        if (TextUtils.isEmpty(data.path)) {
            icon.setImageResource(R.mipmap.photo_df);
            icon.setTag(null);
        } else {
            String tag = (String) icon.getTag();
            // The tag is set to the path as soon as the request is made, whether or not the load
            // later succeeds.
            if (!data.path.equals(tag)) {
                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(data.path), icon, ThumbnailCache.getInstance().getPhotoOptions(), imageLoadListener);
                icon.setTag(data.path);
            }
        }
    }

    // 图片加载监听, 不做处理
    ImageLoadingListener imageLoadListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    public void setChecked(boolean checked) {
        // The fog layer uses INVISIBLE rather than GONE, so checking a cell does not change its
        // layout.
        fogLayer.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        radio.setSelected(checked);
    }
}
