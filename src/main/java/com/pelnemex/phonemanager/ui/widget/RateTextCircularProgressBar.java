/*
 * Stacks a drawn ring and a centered text in one frame. setProgress updates both through show,
 * which stores the value on the ring, redraws it and writes the percentage of max. The ring's max
 * and progress are package fields that this wrapper sets.
 */
package com.pelnemex.phonemanager.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A ring that fills with the progress, with the percentage written in its middle.
 */
public class RateTextCircularProgressBar extends FrameLayout {
    private final CircularProgressBar progressBar;
    private final TextView rateText;

    public RateTextCircularProgressBar(Context context) {
        this(context, null);
    }

    public RateTextCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new CircularProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        rateText = new TextView(context);
        rateText.setGravity(Gravity.CENTER);
        rateText.setTextColor(Color.DKGRAY);
        // Added after the ring, so the text is drawn on top of it.
        addView(rateText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        rateText.setText("0%");
    }

    public CircularProgressBar getCircularProgressBar() {
        return progressBar;
    }

    public void setTextSize(float size) {
        rateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setMax(int max) {
        progressBar.max = max;
    }

    public void setCircularColor(int color) {
        progressBar.paint.setColor(color);
        progressBar.invalidate();
    }

    /**
     * Sets the progress, running up to it when animate is true.
     */
    public void setProgress(int progress, boolean animate) {
        if (animate) {
            // Starts from the ring's current progress, so the animation runs on from whatever is
            // shown; SpaceDelegate resets to 0 first to sweep up from empty.
            ValueAnimator animator = ValueAnimator.ofInt(progressBar.progress, progress);
            animator.setDuration(600);
            // Each frame goes through show, so the text counts along with the ring.
            animator.addUpdateListener(a -> show((Integer) a.getAnimatedValue()));
            animator.start();
        } else {
            show(progress);
        }
    }

    private void show(int progress) {
        progressBar.progress = progress;
        progressBar.invalidate();
        // The text is progress as a share of max: 75 of 100 gives 75%, 50 of 200 gives 25%, and
        // max 0 gives 0% instead of dividing by zero.
        rateText.setText((progressBar.max > 0 ? progress * 100 / progressBar.max : 0) + "%");
    }

    public static class CircularProgressBar extends View {
        /**
         * Package-private so the wrapper can set the fill color.
         */
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF oval = new RectF();
        int max = 100;
        int progress;

        public CircularProgressBar(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLUE);
            track.setStyle(Paint.Style.STROKE);
            track.setColor(Color.LTGRAY);
            setCircleWidth(8);
        }

        /**
         * The width is in pixels and applies to both the track and the fill.
         */
        public void setCircleWidth(int width) {
            paint.setStrokeWidth(width);
            track.setStrokeWidth(width);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Inset by half the stroke width, because the stroke is centered on the oval's edge
            // and would otherwise be clipped.
            float inset = paint.getStrokeWidth() / 2;
            float size = Math.min(getWidth(), getHeight());
            oval.set(inset, inset, size - inset, size - inset);
            // The circle uses the shorter side and is centered along the longer one: a 300×200
            // view gives a 200-pixel box shifted 50 pixels right.
            oval.offset((getWidth() - size) / 2, (getHeight() - size) / 2);
            // The full track is drawn first, so the progress arc lies over it.
            canvas.drawArc(oval, 0, 360, false, track);
            // Starts at -90 degrees, the top, and sweeps clockwise 360 × progress / max degrees:
            // 75 of 100 gives 270 degrees.
            canvas.drawArc(oval, -90, max > 0 ? 360f * progress / max : 0, false, paint);
        }
    }
}
