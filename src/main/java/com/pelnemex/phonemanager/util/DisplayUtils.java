/*
 * Reads system bar sizes and converts dp to pixels. The bar heights come from the framework's own
 * dimen resources, looked up by name, so a device without such a resource gets 0 rather than an
 * error.
 */
package com.pelnemex.phonemanager.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DisplayUtils {

    public static int getStatusBarHeight(Activity activity) {
        return getDimen(activity.getResources(), "status_bar_height");
    }

    public static int getNavigationBarHeight(Activity activity) {
        return getDimen(activity.getResources(), "navigation_bar_height");
    }

    /**
     * True when the real display is taller or wider than the window's area, i.e. a navigation bar
     * takes part of the screen.
     */
    public static boolean hasNavigationBar(Activity activity) {
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        activity.getWindowManager().getDefaultDisplay().getMetrics(usable);
        return real.heightPixels > usable.heightPixels || real.widthPixels > usable.widthPixels;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating: 1 dp
        // at density 1.75 gives 1.75 + 0.5 = 2.25, which becomes 2.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    private static int getDimen(Resources res, String name) {
        // getIdentifier returns 0 when the android package has no dimen of that name.
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
