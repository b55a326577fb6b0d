/*
 * Supplies ThumbnailCallback loaders that turn a file path or media ID plus a requested size into
 * a Bitmap, and two image-loader display option sets with placeholder icons. Most loaders first
 * derive a cache file under CacheDirs.thumbnailDir from the source and size. On a hit they decode
 * that file; on a miss they build the bitmap from the source, queue it to be saved on
 * BackgroundExecutor and return it at once. The audio loader has no disk cache.
 */
package com.pelnemex.phonemanager.filemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.pelnemex.common.bitmap.BitmapUtils;
import com.pelnemex.common.thread.BackgroundExecutor;
import com.pelnemex.common.file.FileUtils;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phonemanager.GlobalApplication;
import com.pelnemex.phonemanager.ui.thumbnail.ThumbnailLoader.ThumbnailCallback;
import com.pelnemex.phonemanager.util.CacheDirs;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;

/**
 * 图片的缩略图缓存功能
 */
public class ThumbnailCache {

    private Context context;

    /**
     * The context is read once, on the first getInstance(); whatever getAppContext returns then is
     * kept for the instance's life.
     */
    public static class InstanceHolder {
        public static final ThumbnailCache INSTANCE = new ThumbnailCache(GlobalApplication.getAppContext());
    }

    private ThumbnailCache(Context context) {
        this.context = context;
    }

    public static ThumbnailCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public ThumbnailCallback getFileLoader() {
        return fileLoader;
    }

    public ThumbnailCallback getMediaLoader() {
        return mediaLoader;
    }

    /**
     * The bitmap is returned to the caller before this runs, so it may have been recycled by then;
     * the check skips saving in that case.
     */
    private void saveBitmap(final Bitmap bitmap, final String path, final int quality) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null && !bitmap.isRecycled()) {
                    BitmapUtils.save(bitmap, path, quality);
                }
            }
        });
    }

    /***** 文件路径图片加载回调 *****/
    private ThumbnailCallback fileLoader = new ThumbnailCallback() {

        @Override
        public Bitmap loadBitmap(String path, int width, int height) {
            String widthStr = String.valueOf(width);
            String heightStr = String.valueOf(height);

            // The cache name depends on path, width and height, so each requested size is cached
            // separately; a later call with the same three values decodes the saved file instead
            // of the full image.
            String thumbPath = FileUtils.getThumbPath(path, widthStr, heightStr, CacheDirs.thumbnailDir, true);
            File imgFile = new File(thumbPath);
            Bitmap bmp;
            if (!imgFile.exists()) {
                // On a miss the result is saved at quality 100; a null decode leaves no cache
                // file, so the next call tries the source again.
                bmp = BitmapUtils.decodeFile(path, width, height, false);
                if (bmp != null)
                    saveBitmap(bmp, thumbPath, 100);
            } else {
                // An unreadable cache file makes BitmapFactory return null, and there is no
                // fallback to the source.
                bmp = BitmapFactory.decodeFile(thumbPath, null);
            }
            return bmp;
        }
    };

    /***** 按媒体ID加载缩略图回调 *****/
    private ThumbnailCallback mediaLoader = new ThumbnailCallback() {

        @Override
        public Bitmap loadBitmap(String path, int width, int height) {
            String widthStr = String.valueOf(width);
            String heightStr = String.valueOf(height);

            // Here path is a media store ID, not a file path; Long.valueOf below throws
            // NumberFormatException for anything non-numeric. Misses are saved at quality 50.
            String thumbPath = FileUtils.getMediaThumbPath(path, widthStr, heightStr, CacheDirs.thumbnailDir, true);
            File imgFile = new File(thumbPath);
            Bitmap bmp;
            if (!imgFile.exists()) {
                bmp = BitmapUtils.loadMediaThumbnail(context, Long.valueOf(path), width, height);
                if (bmp != null)
                    saveBitmap(bmp, thumbPath, 50);
            } else {
                bmp = BitmapFactory.decodeFile(thumbPath, null);
            }
            return bmp;
        }
    };

    /***** 文件路径加载回调 *****/
    private ThumbnailCallback pathLoader = new ThumbnailCallback() {
        @Override
        public Bitmap loadBitmap(String path, int width, int height) {
            String widthStr = String.valueOf(width);
            String heightStr = String.valueOf(height);

            String thumbPath = FileUtils.getThumbPath(path, widthStr, heightStr, CacheDirs.thumbnailDir, true);
            File imgFile = new File(thumbPath);
            Bitmap bmp;
            // Same cache scheme as fileLoader, but the bitmap comes from BitmapUtils.loadThumbnail
            // and is saved at quality 50.
            if (!imgFile.exists()) {
                // 生成缩略图
                bmp = BitmapUtils.loadThumbnail(context, path, width, height);
                if (bmp != null) {
                    saveBitmap(bmp, thumbPath, 50);
                }
            } else {
                bmp = BitmapFactory.decodeFile(thumbPath, null);
            }
            return bmp;
        }
    };

    private ThumbnailCallback audioLoader = new ThumbnailCallback() {
        @Override
        public Bitmap loadBitmap(String path, int width, int height) {
            // Each call reads the embedded artwork again. setDataSource throws an unchecked
            // exception for missing or unreadable files, which becomes a null result. The finally
            // block releases the retriever on every path, and release errors are only printed.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                byte[] picture = retriever.getEmbeddedPicture();
                return picture == null ? null : BitmapUtils.decodeSampledBitmap(picture, width, height);
            } catch (RuntimeException e) {
                return null;
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private ThumbnailCallback videoLoader = new ThumbnailCallback() {

        @Override
        public Bitmap loadBitmap(String path, int width, int height) {
            String widthStr = String.valueOf(width);
            String heightStr = String.valueOf(height);

            // The cache name comes from getMediaThumbPath, while loadVideoThumbnail reads path as
            // a file path; misses are saved at quality 100.
            String thumbPath = FileUtils.getMediaThumbPath(path, widthStr, heightStr, CacheDirs.thumbnailDir, true);
            File imgFile = new File(thumbPath);
            Bitmap bmp;
            if (!imgFile.exists()) {
                bmp = BitmapUtils.loadVideoThumbnail(context, path, width, height);
                if (bmp != null)
                    saveBitmap(bmp, thumbPath, 100);
            } else {
                bmp = BitmapFactory.decodeFile(thumbPath, null);
            }
            return bmp;
        }
    };

    private ThumbnailCallback apkLoader = new ThumbnailCallback() {

        @Override
        public Bitmap loadBitmap(String path, int width, int height) {
            String widthStr = String.valueOf(width);
            String heightStr = String.valueOf(height);

            String thumbPath = FileUtils.getThumbPath(path, widthStr, heightStr, CacheDirs.thumbnailDir, true);
            File imgFile = new File(thumbPath);
            Bitmap bmp;
            if (!imgFile.exists()) {
                // The icon comes from BitmapUtils.loadApkIcon for the given size and is cached
                // under the same name scheme as fileLoader, at quality 100.
                bmp = BitmapUtils.loadApkIcon(context, path, width, height);
                if (bmp != null)
                    saveBitmap(bmp, thumbPath, 100);
            } else {
                bmp = BitmapFactory.decodeFile(thumbPath, null);
            }
            return bmp;
        }
    };

    // 专辑默认图标
    private DisplayImageOptions albumOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.album_df)
            .showImageForEmptyUri(R.mipmap.album_df)
            .showImageOnFail(R.mipmap.album_df)
            .resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true)
            .displayer(new SimpleBitmapDisplayer())
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * Same settings as albumOptions but with the photo placeholder, shown while loading, for an
     * empty URI and on failure. RGB_565 uses two bytes per pixel instead of four, IN_SAMPLE_INT
     * downsamples by whole-number factors, and results are cached in memory and on disk.
     */
    private DisplayImageOptions photoOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.photo_df)
            .showImageForEmptyUri(R.mipmap.photo_df)
            .showImageOnFail(R.mipmap.photo_df)
            .resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true)
            .displayer(new SimpleBitmapDisplayer())
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    public ThumbnailCallback getPathLoader() {
        return pathLoader;
    }

    /**
     * Audio files get their embedded picture.
     */
    public ThumbnailCallback getAudioLoader() {
        return audioLoader;
    }

    public ThumbnailCallback getVideoLoader() {
        return videoLoader;
    }

    public ThumbnailCallback getApkLoader() {
        return  apkLoader;
    }

    public DisplayImageOptions getAlbumOptions() {
        return albumOptions;
    }

    public DisplayImageOptions getPhotoOptions() {
        return photoOptions;
    }
}
