package com.pelnemex.assistant;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.SparseArray;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.InputStream;

/**
 * Test stand-in for the device's wallpaper service: Robolectric 4.18.1's own WallpaperManager shadow
 * names android.app.wallpaper.WallpaperDescription (API 36), which SDK 35 lacks, so loading
 * WallpaperManager under it fails. This one keeps the image set for each wallpaper flag.
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerStandIn {
    private static final SparseArray<Bitmap> images = new SparseArray<>();

    @Implementation
    protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) {
        Bitmap image = BitmapFactory.decodeStream(data);
        for (int flag : new int[]{WallpaperManager.FLAG_SYSTEM, WallpaperManager.FLAG_LOCK}) {
            if ((which & flag) != 0) {
                images.put(flag, image);
            }
        }
        return 1;
    }

    public Bitmap getBitmap(int which) {
        return images.get(which);
    }

    @Resetter
    public static void reset() {
        images.clear();
    }
}
