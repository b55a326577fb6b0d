/*
 * Turns touch gestures into the zoom and pan of ImageViewTouchBase. onTouchEvent gives each event
 * to a pinch detector and, when no pinch is in progress, to a tap and drag detector. Pinches and
 * double taps go through zoom, which calls zoomTo, where the scale is clamped to 1..MAX_SCALE, and
 * reports real changes. Drags call panBy only while zoomed. Both keep the image inside the view.
 */
package com.pelnemex.mobiletransfer.imageviewtouch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * ImageViewTouchBase driven by touch: pinch zooms, a double tap zooms in or back, a drag pans a
 * zoomed image, a single tap and each zoom change are reported.
 */
public class ImageViewTouch extends ImageViewTouchBase {
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private OnSingleTapListener singleTapListener;
    private OnZoomChangeListener zoomChangeListener;

    public interface OnSingleTapListener {
        void onSingleTap();
    }

    public interface OnZoomChangeListener {
        void onZoomChanged(float scale);
    }

    public ImageViewTouch(Context context) {
        this(context, null);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The pinch factor multiplies the current zoom: at 2 with a factor of 1.1 it gives
                // 2.2, and at 3.8 with 1.2 it gives 4.56, which zoomTo clamps to 4.
                zoom(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (singleTapListener != null) {
                    singleTapListener.onSingleTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1 goes back to the fitted view; at 1 the image zooms to 2 around
                // the tapped point.
                zoom(getScale() > 1f ? 1f : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At zoom 1 the drag is not used and false is returned.
                if (getScale() > 1f) {
                    // GestureDetector's distance is the previous point minus the current one, so
                    // the sign is flipped to move the image with the finger.
                    panBy(-distanceX, -distanceY);
                    return true;
                }
                return false;
            }
        });
    }

    public void setSingleTapListener(OnSingleTapListener listener) {
        singleTapListener = listener;
    }

    public void setZoomChangeListener(OnZoomChangeListener listener) {
        zoomChangeListener = listener;
    }

    private void zoom(float scale, float x, float y) {
        float before = getScale();
        zoomTo(scale, x, y);
        // This reports only a real change; a pinch that is already at 4 gives no callback.
        if (zoomChangeListener != null && before != getScale()) {
            zoomChangeListener.onZoomChanged(getScale());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // During a pinch the gesture detector is skipped, so the two fingers are not read as a
        // drag or a tap.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // It always returns true, so the view keeps getting the rest of each gesture.
        return true;
    }

    /**
     * Drops the image and the zoom, e.g. when the page is recycled or the screen closes.
     */
    public void release() {
        // The setImageDrawable override also resets both matrices, which brings the zoom back to
        // 1.
        setImageDrawable(null);
    }
}
