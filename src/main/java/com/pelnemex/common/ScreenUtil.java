/*
 * Reads density, width and rotation fresh from the display metrics or the default display on each
 * call, with no caching.
 */
package com.pelnemex.common;

import android.content.Context;
import android.view.WindowManager;

/**
 * Screen metrics.
 */
public class ScreenUtil {
    public static float getDensity(Context context) {
        // The dp-to-pixel factor, e.g. 2.0 turns 48 dp into 96 px.
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The display's Surface.ROTATION_* value. */
    public static int getRotation(WindowManager windowManager) {
        return windowManager.getDefaultDisplay().getRotation();
    }
}
