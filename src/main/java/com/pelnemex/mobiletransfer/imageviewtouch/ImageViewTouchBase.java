package com.pelnemex.mobiletransfer.imageviewtouch;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image through a base matrix (the image fitted to the view, as the
 * display type says) and a user matrix (zoom and pan on top of it).
 */
public class ImageViewTouchBase extends ImageView {
    public static final float MAX_SCALE = 4f;

    public enum DisplayType {
        /** the image at its own size */
        NONE,
        /** the image scaled to fit the view */
        FIT_TO_SCREEN,
        /** scaled down to fit when it is larger than the view */
        FIT_IF_BIGGER
    }

    protected final Matrix baseMatrix = new Matrix();
    protected final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private DisplayType displayType = DisplayType.FIT_TO_SCREEN;

    public ImageViewTouchBase(Context context) {
        this(context, null);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setDisplayType(DisplayType type) {
        displayType = type;
        resetMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            resetMatrix();
        }
    }

    protected void resetMatrix() {
        baseMatrix.reset();
        suppMatrix.reset();
        Drawable d = getDrawable();
        int vw = getWidth();
        int vh = getHeight();
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float dw = d.getIntrinsicWidth();
            float dh = d.getIntrinsicHeight();
            float scale = Math.min(vw / dw, vh / dh);
            if (displayType == DisplayType.NONE || (displayType == DisplayType.FIT_IF_BIGGER && scale > 1)) {
                scale = 1;
            }
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((vw - dw * scale) / 2, (vh - dh * scale) / 2);
        }
        applyMatrix();
    }

    protected void applyMatrix() {
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * The matrix the image is drawn with: base then user matrix.
     */
    public Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    /**
     * The image's bounds before any matrix, or null without an image.
     */
    public RectF getBitmapRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        return new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
    }

    /**
     * The user zoom: 1 when the image is shown as fitted.
     */
    public float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    protected void zoomTo(float scale, float centerX, float centerY) {
        scale = Math.max(1f, Math.min(MAX_SCALE, scale));
        float delta = scale / getScale();
        suppMatrix.postScale(delta, delta, centerX, centerY);
        keepInside();
        applyMatrix();
    }

    protected void panBy(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
        keepInside();
        applyMatrix();
    }

    /**
     * Keeps a zoomed image covering the view (or centred where it is smaller).
     */
    private void keepInside() {
        RectF rect = getBitmapRect();
        if (rect == null) {
            return;
        }
        getImageViewMatrix().mapRect(rect);
        float dx = 0;
        float dy = 0;
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        suppMatrix.postTranslate(dx, dy);
    }
}
