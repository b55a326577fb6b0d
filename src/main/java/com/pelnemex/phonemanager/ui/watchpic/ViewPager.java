/*
 * Extends the AndroidX pager with a noScroll switch that makes it ignore touches. It also has a
 * listener adapter that reports each selected page together with the one before it.
 */
package com.pelnemex.phonemanager.ui.watchpic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The gallery's pager: paging can be switched off (while a photo is zoomed), and the page
 * listener is told the page that was current before.
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {
    private boolean noScroll;

    public interface PageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageScrollStateChanged(int state);

        void onPageSelected(int position, int oldPosition);
    }

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With noScroll set, touches are neither consumed nor intercepted, so the children keep
        // receiving them.
        return !noScroll && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !noScroll && super.onInterceptTouchEvent(event);
    }

    public void setOnPageChangeListener(final PageChangeListener listener) {
        // This adds a listener rather than replacing one, so calling it twice makes both listeners
        // fire.
        addOnPageChangeListener(new OnPageChangeListener() {
            // Seeded with the page current when the listener is added; page changes before that
            // are not seen.
            private int current = getCurrentItem();

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Example: moving from page 2 to page 3 reports (3, 2), and the first selection
                // reports the seeded page as old.
                int old = current;
                current = position;
                listener.onPageSelected(position, old);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        });
    }
}
