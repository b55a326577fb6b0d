/*
 * Shows a swipeable, zoomable gallery of photos held in a static list that a caller fills through
 * setPhotoList before launch, with the intent's "position" extra picking the first page. A pager
 * adapter inflates or reuses page layouts, loads each photo from its file path with the image
 * loader, and maps page positions to image views so the activity can reach the visible page.
 * Single taps toggle the title and bottom bars, zooming above scale 1 locks pager swipes, and a
 * root touch listener decides which drags reach the pager. Deleting goes through a confirmation
 * controller, and afterwards the list, counter and loaded pages are refreshed and a result event
 * is posted.
 */
package com.pelnemex.phonemanager.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ProgressBar;

import com.pelnemex.common.log.Logger;
import com.pelnemex.mobiletransfer.imageviewtouch.ImageViewTouch;
import com.pelnemex.mobiletransfer.imageviewtouch.ImageViewTouchBase;
import com.pelnemex.mvpframe.presenter.PresenterActivity;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phonemanager.event.result.ResultEvent;
import com.pelnemex.phonemanager.filemanager.DeleteController;
import com.pelnemex.phonemanager.ui.delegate.GalleryDelegate;
import androidx.viewpager.widget.PagerAdapter;
import com.pelnemex.phonemanager.ui.watchpic.ViewPager;
import com.base.app.manager.ActivityStackManager;
import com.storage.data.model.FileItem;
import com.media.library.model.PhotoItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

@SuppressWarnings("deprecation")
public class ImageGalleryActivity extends PresenterActivity<GalleryDelegate> {

    /**
     * Static so a caller can fill it through setPhotoList before starting this activity. onDestroy
     * clears it when the gallery is closed, so it has to be set again before each launch.
     */
    private static List<PhotoItem> photoList = new ArrayList<PhotoItem>();
    private String logTag = ImageGalleryActivity.class.getSimpleName();
    private PhotoPagerAdapter pagerAdapter;
    /**
     * Index into photoList of the visible page: set from the intent, then kept current by
     * onPageSelected, and read by updateCounter and deleteCurrentPhoto.
     */
    private int currentPosition;
    /**
     * True between onStop and onStart; while set, dispatchTouchEvent consumes every touch so none
     * reaches the views.
     */
    private boolean isPaused;
    private boolean blockTouch = false;
    private boolean pageScrolling = false;

    //控制栏是否可见
    private boolean controlsVisible = false;

    /**
     * Attached to every page's image view in instantiateItem; controlsVisible holds the current
     * state, so each tap flips both bars the other way.
     */
    private ImageViewTouch.OnSingleTapListener singleTapListener = new ImageViewTouch.OnSingleTapListener() {

        @Override
        public void onSingleTap() {
            if (controlsVisible) {
                hideControls();
            } else {
                showControls();
            }
        }
    };

    /**
     * Above scale 1 the pager is locked so a drag pans the enlarged image instead of turning the
     * page; at 1 or below swiping works again. For example, scale 1.5 locks and 1.0 unlocks.
     */
    private ImageViewTouch.OnZoomChangeListener zoomChangeListener = new ImageViewTouch.OnZoomChangeListener() {

        @Override
        public void onZoomChanged(float scale) {
            Log.d(logTag, "onZoomChange scale:" + scale);
            //缩放时联动处理viewpager滑动
            if (scale > 1) {
                viewDelegate.viewPager.setNoScroll(true);
            } else {
                viewDelegate.viewPager.setNoScroll(false);
            }
        }
    };

    //viewpager listener
    ViewPager.PageChangeListener pageChangeListener = new ViewPager.PageChangeListener() {


        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            Log.d(logTag, "onPageScrolled");
            pageScrolling = true;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            Log.d(logTag, "onPageScrollStateChanged: " + state);
            // Dragging marks a scroll in progress, while settling and idle both clear the flag.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                //准备滑动
                pageScrolling = true;
            } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                pageScrolling = false;
            } else {
                //无任何操作
                pageScrolling = false;
            }
        }

        @Override
        public void onPageSelected(int position, int oldPosition) {
            // Keeps currentPosition in step with the pager so the counter and delete act on the
            // photo on screen.
            currentPosition = position;
            updateCounter();
        }
    };

    /**
     * Clears first, so null or empty input leaves an empty gallery instead of keeping the previous
     * photos. Only the items are added, so later adds or removes on the caller's list do not reach
     * this one.
     */
    public static void setPhotoList(List<PhotoItem> photos) {

        photoList.clear();

        if ((photos == null) || (photos.isEmpty())) {
            return;
        }
        photoList.addAll(photos);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate and removed again in onDestroy.
        ActivityStackManager.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Class<GalleryDelegate> getDelegateClass() {
        return GalleryDelegate.class;
    }

    @Override
    protected void bindEventListener() {
        super.bindEventListener();
        //返回
        viewDelegate.backView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeGallery();
            }
        });

        // One page on each side is kept alive, so imageViewMap holds at most three views at a
        // time.
        viewDelegate.viewPager.setOffscreenPageLimit(1);
        // 40dp converted to pixels and rounded by adding 0.5 before truncation, e.g. density 2.0
        // gives 80.5, which becomes 80 px.
        int pageMargin = (int) (getResources().getDisplayMetrics().density * 40 + 0.5f);
        viewDelegate.viewPager.setPageMargin(pageMargin);
        viewDelegate.viewPager.setPageMarginDrawable(new ColorDrawable(Color.BLACK));
        pagerAdapter = new PhotoPagerAdapter(this);
        viewDelegate.viewPager.setAdapter(pagerAdapter);
        viewDelegate.viewPager.setOnPageChangeListener(pageChangeListener);

        attachRootTouchListener(viewDelegate.viewPager);

        Intent intent = getIntent();
        // The adapter is set above, so the requested page exists before the pager jumps to it
        // without animation; a missing extra starts at the first photo.
        currentPosition = intent.getIntExtra("position", 0);
        viewDelegate.viewPager.setCurrentItem(currentPosition, false);
        updateCounter();
        // Bars start shown, which matches the controlsVisible state the tap listener expects next.
        showControls();

        viewDelegate.deleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                deleteCurrentPhoto();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Adds the fade transition to the close.
        closeGallery();
    }

    private void deleteCurrentPhoto() {
        // Guards an index past the end, e.g. an empty list where any position is out of range.
        if (currentPosition < photoList.size()) {
            final PhotoItem photo = photoList.get(currentPosition);
            List<FileItem> deleteList = new ArrayList<FileItem>();
            // The photo goes into a list of FileItem, so PhotoItem is a FileItem type that the
            // delete controller can handle.
            deleteList.add(photo);
            DeleteController deleteController = new DeleteController(this);
            deleteController.setCallback(new DeleteController.DeleteCallback() {

                @Override
                public void onDeleted(List<FileItem> files) {
                    // Success is judged by the file being gone from disk, not by the callback
                    // argument, so a deletion that left the file in place keeps the photo in the
                    // gallery.
                    File testFile = new File(photo.path);
                    if (!testFile.exists()) {
                        // Removal must come before refreshImages, because getCount and
                        // refreshImages both read the list size.
                        photoList.remove(photo);
                        updateCounter();
                        pagerAdapter.refreshImages();
                        // The removed photo is sent on the default EventBus inside a ResultEvent.
                        ResultEvent deleteEvent = new ResultEvent(5, photo);
                        EventBus.getDefault().post(deleteEvent);
                    }
                }
            });
            deleteController.confirmDelete(deleteList);
        }
    }

    private void updateCounter() {
        // The counter is 1-based: index 2 of 5 shows "3/5", and an empty list shows "0/0".
        if (photoList.size() > 0) {
            viewDelegate.countView.setText(String.format("%d/%d", currentPosition + 1, photoList.size()));
        } else {
            viewDelegate.countView.setText(String.format("%d/%d", 0, 0));
        }
    }

    private void showControls() {
        // System UI returns to normal and both bars fade in over 500 ms; fill-after is off, so
        // once the animation ends only the visibility set here decides what is shown.
        viewDelegate.getRootView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setFillAfter(false);
        alphaAnimation.setDuration(500);
        viewDelegate.titleBar.startAnimation(alphaAnimation);
        viewDelegate.titleBar.setVisibility(View.VISIBLE);
        viewDelegate.bottomBar.startAnimation(alphaAnimation);
        viewDelegate.bottomBar.setVisibility(View.VISIBLE);
        controlsVisible = true;
    }

    private void hideControls() {
        // Goes full screen and fades the bars out over 500 ms, setting them GONE and clearing
        // controlsVisible.
        viewDelegate.getRootView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setFillAfter(false);
        alphaAnimation.setDuration(500);
        viewDelegate.titleBar.startAnimation(alphaAnimation);
        viewDelegate.titleBar.setVisibility(View.GONE);
        viewDelegate.bottomBar.startAnimation(alphaAnimation);
        viewDelegate.bottomBar.setVisibility(View.GONE);
        controlsVisible = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        isPaused = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        isPaused = true;
    }

    /**
     * 添加root view的触摸事件，当缩放时，屏蔽viewpager的touch事件
     */
    private void attachRootTouchListener(View rootView) {
        // Set on the pager itself; returning true at the end means the pager's own onTouchEvent
        // runs only through the explicit call below.
        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // Does nothing for a touch when no image view is mapped to the current page.
                ImageViewTouch imageView = currentImageView();
                if (imageView != null) {
                    Log.d(logTag, "rootListener ontouch  imageView.getScale():" + imageView.getScale());
                    if (!blockTouch) {
                        Matrix matrix = imageView.getImageViewMatrix();
                        if (matrix != null) {
                            RectF rectF = imageView.getBitmapRect();
                            if (rectF != null) {
                                matrix.mapRect(rectF);
                                // After mapping, a rect that overshoots both edges by more than
                                // 0.1 px means a zoomed image wider than the view, so the event is
                                // consumed to let the image pan. For example, view width 1080 with
                                // left -200 and right 1400 is consumed, while left 0 and right
                                // 1080 passes on.
                                if (rectF.right > imageView.getWidth() + 0.1 && rectF.left < -0.1) {
                                    return true;
                                }
                                try {
                                    // Forwards the touch to the pager by hand; an
                                    // ArrayIndexOutOfBoundsException from it is caught so the
                                    // touch handler does not throw.
                                    viewDelegate.viewPager.onTouchEvent(event);
                                } catch (ArrayIndexOutOfBoundsException e) {
                                }
                            }
                        }
                    }
                }
                return true;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Consumes touches after onStop so they do not reach the pager or image views.
        if (isPaused) {
            return true;
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        ActivityStackManager.getInstance().removeActivity(this);
        // Only the visible page is released here; pages that were swiped away were already
        // released in destroyItem.
        ImageViewTouch imageView = currentImageView();
        if (imageView != null) {
            imageView.release();
        }
        // The static list is cleared only when the activity is really ending, so a recreation,
        // e.g. on rotation, still finds its photos.
        if (isFinishing()) {
            photoList.clear();
        }
        super.onDestroy();
    }


    private ImageViewTouch currentImageView() {
        // Returns null when the pager's current position has no instantiated view in the map.
        return pagerAdapter.imageViewMap.get(viewDelegate.viewPager.getCurrentItem());
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        /**
         * Position-to-view map filled by instantiateItem and emptied by destroyItem; the activity
         * uses it to find the view on screen.
         */
        private Map<Integer, ImageViewTouch> imageViewMap = new HashMap<Integer, ImageViewTouch>();
        /**
         * Layouts released by destroyItem, each carrying its ImageViewTouch as its tag, which
         * instantiateItem takes before inflating new ones.
         */
        private List<View> recycledViews = new LinkedList<View>();
        private LayoutInflater inflater;
        private Context context;
        private DisplayImageOptions displayOptions;

        public void refreshImages() {
            // The pager must learn the new count before it lays out again.
            notifyDataSetChanged();
            // Walks a copy of the keys, so the loop stays valid if setCurrentItem below makes the
            // pager add or remove map entries.
            Integer[] keys = imageViewMap.keySet().toArray(new Integer[imageViewMap.size()]);
            int orgSize = photoList.size();

            for (int position : keys) {
                ImageViewTouch imageView = imageViewMap.get(position);
                if (imageView == null) {
                    continue;
                }
                // A page past the new end sends the pager to the last photo, e.g. deleting index 4
                // of 5 leaves a size of 4 and moves to index 3.
                if (position >= orgSize) {
                    viewDelegate.viewPager.setCurrentItem(orgSize - 1, false);
                }
                if (position < orgSize) {
                    // Pages at surviving positions are reloaded because removal shifts photos
                    // left, e.g. after deleting index 2 of 5, the photo that was at 3 now shows at
                    // 2.
                    ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(photoList.get(position).path), imageView,
                            displayOptions, null);
                } else {
                    // Positions no longer backed by a photo are blanked.
                    imageView.setImageBitmap(null);
                }
            }
        }

        public PhotoPagerAdapter(Context ctx) {
            super();
            context = ctx;
            inflater = LayoutInflater.from(ctx);
            // A default image covers an empty or failed load; resetting before loading keeps a
            // reused view from showing its old photo; RGB_565 takes 2 bytes per pixel, against 4
            // for ARGB_8888.
            displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.photo_df)
                    .showImageOnFail(R.mipmap.photo_df).resetViewBeforeLoading(true)
                    .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                    .displayer(new FadeInBitmapDisplayer(300))
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
        }

        @Override
        public int getCount() {
            // Read live from the static list, so the list must change before notifyDataSetChanged.
            return photoList.size();
        }

        @Override
        public void startUpdate(View container) {
        }

        @SuppressWarnings("deprecation")
        @Override
        public Object instantiateItem(View view, int position) {

            ImageViewTouch imageView = null;
            View imageLayout = null;
            // A recycled layout is used when one is available, and a new one is inflated only when
            // the pool is empty.
            if (recycledViews.isEmpty()) {
                imageLayout = inflater.inflate(R.layout.gallery_item, null);
                imageLayout.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                imageView = (ImageViewTouch) imageLayout.findViewById(R.id.ivt_image);
                imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                imageView.setBackgroundColor(Color.BLACK);
                // The tag lets a recycled layout give back its image view without a view lookup.
                imageLayout.setTag(imageView);
            } else {
                imageLayout = recycledViews.remove(0);
                imageView = (ImageViewTouch) imageLayout.getTag();
            }
            // Listeners are set on every bind, so recycled views also carry them.
            imageView.setSingleTapListener(singleTapListener);
            imageView.setZoomChangeListener(zoomChangeListener);
            final ProgressBar loadingBar = (ProgressBar) imageLayout.findViewById(R.id.pb_loading);

            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(photoList.get(position).path), imageView,
                    displayOptions, new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            loadingBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            String message = null;
                            // The reason is turned into text for the warning log only, and the
                            // user sees the fallback image.
                            switch (failReason.getType()) {
                                case IO_ERROR:
                                    message = "Input/Output error";
                                    break;
                                case DECODING_ERROR:
                                    message = "Image can't be decoded";
                                    break;
                                case NETWORK_DENIED:
                                    message = "Downloads are denied";
                                    break;
                                case OUT_OF_MEMORY:
                                    message = "Out Of Memory error";
                                    break;
                                case UNKNOWN:
                                    message = "Unknown error";
                                    break;
                                default:
                                    break;
                            }

                            Logger.warn(logTag + " onLoadingFailed:" + message);
                            loadingBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            loadingBar.setVisibility(View.GONE);
                        }
                    });

            ((ViewPager) view).addView(imageLayout);
            // Indexed by position so currentImageView and refreshImages can find this page.
            imageViewMap.put(position, imageView);

            return imageLayout;
        }

        @Override
        public void destroyItem(View view, int position, Object object) {

            View imageLayout = (View) object;
            ((ViewPager) view).removeView(imageLayout);

            // Relies on instantiateItem having stored this position; the view is released,
            // unmapped, and its layout returned to the pool.
            ImageViewTouch imageView = imageViewMap.get(position);
            imageView.release();
            imageViewMap.remove(position);
            recycledViews.add(imageLayout);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the layout itself, so identity comparison is enough.
            return view == ((View) object);
        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved, and restoreState below ignores whatever it is given.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }

    /**
     * The transition is set right after finish so it applies to this close.
     */
    private void closeGallery() {
        finish();
        overridePendingTransition(R.anim.fade_out_in, R.anim.fade_out_out);
    }
}
