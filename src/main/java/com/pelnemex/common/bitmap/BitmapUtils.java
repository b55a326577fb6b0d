/*
 * Decodes images in two passes, reading the bounds and then a power-of-two sampled decode, after
 * which scale fits or center-crops the result into the requested box. Video frames, media-store
 * thumbnails, album art, app icons and apk icons all go through the same scale step. Saving picks
 * PNG or JPEG by the path's extension. The base64 helpers encode, unwrap and strip data heads, and
 * toBase64 reads a uri or path through the context held by CommonApplication, so that must be
 * created first.
 */
package com.pelnemex.common.bitmap;

import android.content.ContentUris;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.pelnemex.common.CommonApplication;
import com.pelnemex.common.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decoding, scaling, thumbnails, saving and base64 of bitmaps.
 */
public class BitmapUtils {

    /** The power-of-two sample size that keeps the image at least reqWidth x reqHeight. */
    static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        int size = 1;
        // A zero or negative box means no downsampling.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return size;
        }
        // Doubles only while the next halving still meets both sides, e.g. 4000x3000 for 1000x700:
        // 2 gives 2000x1500, 4 gives 1000x750, 8 would give 500x375, so 4.
        while (width / (size * 2) >= reqWidth && height / (size * 2) >= reqHeight) {
            size *= 2;
        }
        return size;
    }

    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // An undecodable file leaves outWidth at -1, so the sample stays 1 and the second decode
        // returns null.
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        // Bounds-only mode must be turned off, or this decode returns no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeSampledBitmap(byte[] data, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The data must not be null, since its length is read.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * Scales into width x height. With crop the bitmap fills the box and the overflow is cut off
     * (center); without, it fits inside the box and keeps its aspect ratio.
     */
    private static Bitmap scale(Bitmap source, int width, int height, boolean crop) {
        // A null bitmap or an empty box passes the source through unchanged.
        if (source == null || width <= 0 || height <= 0) {
            return source;
        }
        if (crop) {
            // extractThumbnail scales to cover the box and then cuts the center.
            return ThumbnailUtils.extractThumbnail(source, width, height);
        }
        // The smaller ratio makes both sides fit, e.g. 800x600 into 400x400: min(0.5, 0.667) =
        // 0.5, giving 400x300.
        float ratio = Math.min((float) width / source.getWidth(), (float) height / source.getHeight());
        // Never enlarges: a bitmap already inside the box comes back as it is.
        if (ratio >= 1f) {
            return source;
        }
        // The floor of 1 stops a very thin image from rounding to a zero side.
        return Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * ratio)),
                Math.max(1, Math.round(source.getHeight() * ratio)), true);
    }

    public static Bitmap decodeFile(String path, int width, int height, boolean crop) {
        // Sampling keeps the image at least the box size, so scale only has to shrink it to the
        // exact fit or crop.
        return scale(decodeSampledBitmap(path, width, height), width, height, crop);
    }

    public static Bitmap decodeFile(String path, int width, int height) {
        return decodeFile(path, width, height, false);
    }

    public static Bitmap createVideoThumbnail(String path, int width, int height, boolean crop) {
        // A null frame from an unreadable video passes through scale as null.
        return scale(ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND), width, height, crop);
    }

    public static Bitmap loadThumbnail(Context context, String path, int width, int height) {
        return decodeFile(path, width, height, false);
    }

    public static Bitmap loadVideoThumbnail(Context context, String path, int width, int height) {
        return createVideoThumbnail(path, width, height, false);
    }

    /** The thumbnail of an image of the media store, by its id. */
    public static Bitmap loadMediaThumbnail(Context context, long id, int width, int height) {
        // Fetches the media store's MINI_KIND thumbnail, then only shrinks it to fit.
        Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id,
                MediaStore.Images.Thumbnails.MINI_KIND, null);
        return scale(bitmap, width, height, false);
    }

    public static Bitmap loadAlbumArt(Context context, long albumId, int width, int height) {
        // The album art's content uri is the album art root with the album id appended.
        Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // A null stream or an undecodable image gives null.
            return in == null ? null : scale(BitmapFactory.decodeStream(in), width, height, false);
        } catch (Exception e) {
            // Any failure, such as an album with no art, gives null.
            return null;
        }
    }

    public static Bitmap loadAppIcon(Context context, String packageName, int width, int height) {
        try {
            // Throws NameNotFoundException for a package that is not installed, which ends in
            // null.
            Drawable icon = context.getPackageManager().getApplicationIcon(packageName);
            return scale(drawableToBitmap(icon), width, height, false);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The icon of the app that an .apk file holds. */
    public static Bitmap loadApkIcon(Context context, String path, int width, int height) {
        PackageManager pm = context.getPackageManager();
        // Parses the archive itself. Null means the file is not a readable package.
        PackageInfo info = pm.getPackageArchiveInfo(path, 0);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        ApplicationInfo app = info.applicationInfo;
        // Pointing both source paths at the archive lets loadIcon read the icon from the file's
        // own resources.
        app.sourceDir = path;
        app.publicSourceDir = path;
        return scale(drawableToBitmap(app.loadIcon(pm)), width, height, false);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Hands back the drawable's own bitmap object rather than drawing a new one.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, so the floor gives at least a 1x1 bitmap.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must be set before drawing, or the drawable paints nothing onto the canvas.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** The degrees (0, 90, 180, 270) that an image's EXIF orientation asks for. */
    public static int getRotation(String path) {
        try {
            // A missing orientation tag counts as normal, which gives 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Flipped and transposed orientations also give 0.
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable file gives 0.
            return 0;
        }
    }

    /** Saves as PNG for a ".png" path, else as JPEG at the quality; the folders are made. */
    public static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
        File file = new File(path);
        // A bare file name has no parent, so no folder is made.
        if (file.getParentFile() != null) {
            // The mkdirs result is ignored; a missing folder shows up as the FileOutputStream
            // error and then false.
            file.getParentFile().mkdirs();
        }
        // The match ignores case, so ".PNG" also saves as PNG.
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality only matters for JPEG.
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            // A failure to open or write is logged with the path and returns false.
            Logger.error(e, "saveBitmap " + path);
            return false;
        }
    }

    public static boolean save(Bitmap bitmap, String path, int quality) {
        return saveBitmap(bitmap, path, quality);
    }

    public static boolean saveToFile(Bitmap bitmap, String path, int quality) {
        return saveBitmap(bitmap, path, quality);
    }

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Always lossless PNG; the 100 has no effect on that format.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static Bitmap bytesToBitmap(byte[] data) {
        // Returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public static String encodeBase64(byte[] data) {
        // DEFAULT wraps the output into lines, which formatBase64 can strip.
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    /** Base64 text on one line. */
    public static String formatBase64(String base64) {
        // Null becomes an empty string.
        return base64 == null ? "" : base64.replace("\n", "").replace("\r", "");
    }

    /** The base64 part of a text, without a "data:...;base64," head and white space. */
    public static String parseBase64(String text) {
        if (text == null) {
            return null;
        }
        // Only a text starting with "data:" is cut, e.g. "data:image/png;base64,AAAA" becomes
        // "AAAA". Without the head, or without a comma, -1 keeps the whole text.
        int comma = text.startsWith("data:") ? text.indexOf(',') : -1;
        // Removes spaces, tabs and line breaks anywhere in the text.
        return text.substring(comma + 1).replaceAll("\\s", "");
    }

    public static byte[] decodeBase64(String base64) {
        // android.util.Base64 throws IllegalArgumentException on malformed input.
        return Base64.decode(base64, Base64.DEFAULT);
    }

    /** The bytes of a content uri or a file path, as one-line base64; null when unreadable. */
    public static String toBase64(String uriOrPath) {
        // A "://" marks a uri; anything else is taken as a file path and wrapped as a file uri.
        Uri uri = uriOrPath.contains("://") ? Uri.parse(uriOrPath) : Uri.fromFile(new File(uriOrPath));
        // Uses the application context from CommonApplication, so it fails if that was never
        // created.
        try (InputStream in = CommonApplication.getContext().getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Stops at end of stream, when read returns -1.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // NO_WRAP keeps the output on one line, unlike encodeBase64.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, including a missing file or a denied uri, gives null.
            return null;
        }
    }
}
