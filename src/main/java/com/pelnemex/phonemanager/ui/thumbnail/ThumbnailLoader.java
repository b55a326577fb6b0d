/*
 * Loads thumbnails on a shared pool and posts each bitmap to the main thread. The view's tag
 * records which path the view currently wants; both the worker and the main-thread step check it,
 * so a view rebound to another path skips stale work. create returns one loader per thread count
 * and order, and LIFO runs the newest request first.
 */
package com.pelnemex.phonemanager.ui.thumbnail;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelnemex.phonemanager.util.MainThread;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads thumbnails off the main thread through a ThumbnailCallback and shows each in its
 * ImageView, unless the view was bound to another path in the meantime (the view's tag holds the
 * path). Loaders are shared per thread count and order.
 */
public class ThumbnailLoader {
    private static final int DEFAULT_SIZE = 96;
    /**
     * Keyed by thread count and order, for example "2-LIFO"; the synchronized create guards it.
     */
    private static final Map<String, ThumbnailLoader> loaders = new HashMap<>();
    private final ThreadPoolExecutor executor;

    public enum LoadOrder {
        FIFO, LIFO
    }

    public interface ThumbnailCallback {
        Bitmap loadBitmap(String path, int width, int height);
    }

    private ThumbnailLoader(int threads, final LoadOrder order) {
        // The executor enqueues tasks through offer, so overriding it sets the order: LIFO puts
        // each new task at the head of the queue.
        LinkedBlockingDeque<Runnable> queue = new LinkedBlockingDeque<Runnable>() {
            @Override
            public boolean offer(Runnable runnable) {
                return order == LoadOrder.LIFO ? offerFirst(runnable) : offerLast(runnable);
            }
        };
        // Core and maximum sizes are equal and the queue is unbounded, so the pool never grows
        // past threads; idle threads, core ones included, end after 30 seconds.
        executor = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS, queue);
        executor.allowCoreThreadTimeOut(true);
    }

    public static synchronized ThumbnailLoader create(int threads, LoadOrder order) {
        String key = threads + "-" + order;
        ThumbnailLoader loader = loaders.get(key);
        if (loader == null) {
            loader = new ThumbnailLoader(threads, order);
            loaders.put(key, loader);
        }
        return loader;
    }

    public void load(final String path, final ImageView view, final ThumbnailCallback callback) {
        // Rebinding the view to another path replaces this tag, which makes the checks below skip
        // this load.
        view.setTag(path);
        // A view not yet laid out has width 0, so 96 px is requested instead.
        final int width = view.getWidth() > 0 ? view.getWidth() : DEFAULT_SIZE;
        final int height = view.getHeight() > 0 ? view.getHeight() : DEFAULT_SIZE;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Checked before decoding, so a rebound view does not cost a load for a path it no
                // longer shows.
                if (!path.equals(view.getTag())) {
                    return;
                }
                final Bitmap bitmap = callback.loadBitmap(path, width, height);
                // A null bitmap leaves the view as it was.
                if (bitmap != null) {
                    MainThread.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the main thread, because the view may have been
                            // rebound while the bitmap loaded.
                            if (path.equals(view.getTag())) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }
        });
    }
}
