/*
 * Thread with its own Looper that mirrors the screen through a MediaProjection into an ImageReader
 * and broadcasts each frame as a JPEG to MirrorSocketServlet and ClientSocketServlet. run()
 * creates the handler and then builds the reader and the virtual display. The frame listener and
 * changeSurfaceSize both run on that looper, so width, height and rotation change on a single
 * thread. After each frame, the display rotation is polled, and a change rebuilds the display at
 * swapped size and is announced. captureScreenshot uses a separate one-shot display, and release
 * quits the looper and frees every resource.
 */
package com.pelnemex.assistant.screen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.pelnemex.common.log.Logger;
import com.pelnemex.assistant.AppContext;
import com.pelnemex.assistant.iJetty.servlet.ClientSocketServlet;
import com.pelnemex.assistant.iJetty.servlet.MirrorSocketServlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("NewApi")
public class ScreenReader extends Thread {
    private ImageReader imageReader;
    private Surface surface;
    private int width;
    private int height;
    private int dpi;
    private VirtualDisplay virtualDisplay;
    /**
     * A Display rotation value; 0 and 2 keep width and height as given, and any other value swaps
     * them.
     */
    private int rotation;
    /**
     * Size actually given to the ImageReader and VirtualDisplay, computed by updateVirtualSize
     * from width, height and rotation.
     */
    private int virtualWidth;
    private int virtualHeight;
    /**
     * Created in run(), so it stays null until the thread has started, which the public methods
     * check.
     */
    private Handler handler;
    private WindowManager windowManager;
    /**
     * Read by captureScreenshot instead of the per-instance width and height; this class never
     * assigns them.
     */
    public static int screenWidth;
    public static int screenHeight;
    private long startTime = System.currentTimeMillis();
    private MediaProjection mediaProjection;
    private boolean throttled = false;
    /**
     * Checked first in both image listeners, so frames arriving after stopCapture are ignored.
     */
    private AtomicBoolean stopped = new AtomicBoolean(false);
    /**
     * Time of the last broadcast frame, used by isFrameDue for throttling.
     */
    private long lastFrameTime;

    /**
     * Only stores the sizes, with the virtual size unrotated; the reader and the display are
     * created later, in run().
     */
    public ScreenReader(MediaProjection mediaProjection, int screenWidth, int screenHeight, int screenDensity) {
        super("ScreenReader");
        this.mediaProjection = mediaProjection;
        width = screenWidth;
        height = screenHeight;
        virtualWidth = width;
        virtualHeight = height;
        dpi = screenDensity;
        windowManager = (WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Posts to the looper thread so that the sizes change on the same thread that reads them in
     * the frame listener; the rotation is read again so that the new size is swapped correctly.
     * Calls made before the thread runs are ignored.
     */
    public void changeSurfaceSize(final int newWidth, final int newHeight) {
        if (isAlive() && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("changeSurfaceWH:" + newWidth + "x" + newHeight);
                    width = newWidth;
                    height = newHeight;
                    rotation = windowManager.getDefaultDisplay().getRotation();
                    changeVirtualDisplay(rotation);
                }
            });
        }
    }

    public void setThrottled(boolean throttled) {
        this.throttled = throttled;
    }

    public class ScreenshotTask {
        public int width;
        public int height;
        public Bitmap bitmap;
        /**
         * Divisor applied to the screen size; a value of 1 captures at full size.
         */
        public int scale = 1;
    }

    /**
     * Builds a second display and a two-image reader that exist only for this shot; the first
     * frame closes both, so the callback runs once on the looper thread. When the thread is not
     * running, the callback receives null synchronously.
     */
    public void captureScreenshot(final ScreenCaptureManager.ScreenshotCallback callback) {
        if (isAlive() && handler != null && mediaProjection != null) {
            final ScreenshotTask task = new ScreenshotTask();

            // Example: with rotation 1, screenWidth 1080 and screenHeight 1920, the shot is
            // 1920x1080.
            if (rotation != 0 && rotation != 2) {
                task.width = screenHeight / task.scale;
                task.height = screenWidth / task.scale;
            } else {
                task.width = screenWidth / task.scale;
                task.height = screenHeight / task.scale;
            }

            VirtualDisplay screenshotVirtualDisplay = null;
            ImageReader screenShotImageReader = null;
            try {
                Logger.debug("screenshot：start");
                screenshotVirtualDisplay = mediaProjection.createVirtualDisplay("ScreenReader-ScreenShot",
                        task.width, task.height, dpi,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                        null, null, null);
                screenShotImageReader = ImageReader.newInstance(task.width, task.height, PixelFormat.RGBA_8888, 2);
                final ImageReader readerRef = screenShotImageReader;
                final VirtualDisplay displayRef = screenshotVirtualDisplay;
                screenShotImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                    @Override
                    public void onImageAvailable(ImageReader imageReader) {
                        // After stopCapture, the frame is skipped here and the callback is not
                        // called.
                        if (stopped.get()) return;

                        Log.d("ScreenReader", "screenshot onImageAvailable");
                        task.bitmap = getBitmap(imageReader, task.width, task.height, Bitmap.Config.ARGB_8888);

                        readerRef.close();
                        displayRef.release();

                        Log.d("ScreenReader", "screenshot bitmap:" + task.bitmap);
                        if (callback != null) {
                            callback.onScreenshot(task.bitmap);
                        }
                    }
                }, handler);
                //set surface to capture
                screenshotVirtualDisplay.setSurface(screenShotImageReader.getSurface());
            } catch (final Exception e) {
                e.printStackTrace();
                Logger.error(e, "screenshot Exception");
                if (screenShotImageReader != null) {
                    screenShotImageReader.close();
                }
                if (screenshotVirtualDisplay != null) {
                    screenshotVirtualDisplay.release();
                }
                // task.bitmap is still null on this path, so the caller receives null.
                if (callback != null) {
                    callback.onScreenshot(task.bitmap);
                }
            }
        } else {
            if (callback != null) {
                callback.onScreenshot(null);
            }
        }
    }

    /**
     * Only sets the flag; release() is what frees the display, the reader and the projection.
     */
    public final void stopCapture() {
        stopped.set(true);
    }

    @Override
    public void run() {
        // The Looper must be prepared before the Handler is created; the handler is where both
        // image listeners and the posted resizes run.
        Looper.prepare();
        handler = new Handler(Looper.myLooper());

        rotation = windowManager.getDefaultDisplay().getRotation();
        changeVirtualDisplay(rotation);

        //send current rotation info
        new Thread(new Runnable() {
            @Override
            public void run() {
                MirrorSocketServlet.broadcastText("cmd-Rotation-Resp:" + rotation);
                ClientSocketServlet.broadcast("cmd-Rotation-Resp:" + rotation);
            }
        }).start();

        // Blocks until release() quits this looper.
        Looper.loop();

    }

    /**
     * The order matters: the virtual size must be set before the reader is sized, and the reader
     * must exist before the display, which binds to the reader's surface. A failure is only
     * logged.
     */
    public void changeVirtualDisplay(int rotation) {
        try {
            updateVirtualSize(rotation);
            createImageReader();
            createVirtualDisplay(rotation);
        } catch (Exception e) {
            Logger.error(e, "changeVirtualDisplay exception");
        }
    }

    /**
     * Example: with width 720, height 1280 and rotation 1, the virtual size is 1280x720.
     */
    private void updateVirtualSize(int rotation) {
        if (rotation == 0 || rotation == 2) {
            virtualWidth = width;
            virtualHeight = height;
        } else {
            virtualWidth = height;
            virtualHeight = width;
        }
    }

    /**
     * The old display is released first; if creating the new one fails, the field stays null and
     * no frames arrive until the next changeVirtualDisplay call.
     */
    private void createVirtualDisplay(int rotation) {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        try {
            virtualDisplay = mediaProjection.createVirtualDisplay("ScreenReader-display",
                    virtualWidth, virtualHeight, dpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    surface, null, null);
            Log.d("ScreenReader", "created virtual display: " + virtualDisplay);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e, "createVirtualDisplay Exception");
            virtualDisplay = null;
        }
    }

    /**
     * Returns null and closes the image whenever the image, its planes or its buffer is missing or
     * throws; otherwise it copies plane 0 into an ARGB bitmap of the requested size.
     */
    private Bitmap getBitmap(ImageReader imageReader, int width, int height, Bitmap.Config config) {

        Image image = null;
        try {
            image = imageReader.acquireLatestImage();
        } catch (Exception e) {
            Logger.error(e, "getBitmap Exception");
            return null;
        }
        if (image == null) {
            Log.d("ScreenReader", "image is null");
            return null;
        }

        Image.Plane[] planes = null;
        try {
            planes = image.getPlanes();
        } catch (Exception e) {
            Logger.error(e, "getPlanes Exception");
            image.close();
            return null;
        }

        if (planes == null) {
            Log.d("ScreenReader", "planes is null");
            image.close();
            return null;
        }

        if (planes.length == 0) {
            Log.d("ScreenReader", "planes len is 0");
            image.close();
            return null;
        }

        if (planes[0] == null) {
            Logger.debug("ScreenReader planes[0] is null");
            image.close();
            return null;
        }

        ByteBuffer buffer = null;
        try {
            buffer = planes[0].getBuffer();
        } catch (Exception e) {
            Logger.error(e, "getBuffer Exception");
            image.close();
            return null;
        }

        if (buffer == null) {
            Log.d("ScreenReader", "planes buffer is null");
            image.close();
            return null;
        }

        Bitmap bitmap = null, newBitmap = null;
        try {
            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();
            int rowPadding = rowStride - pixelStride * width;
            // The bitmap is widened to match the buffer's row stride so the copy lines up.
            // Example: width 1080, pixelStride 4 and rowStride 4352 give a padding of 32 bytes, so
            // the bitmap is 1088 wide and is then cropped to 1080.
            bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, config);
            bitmap.copyPixelsFromBuffer(buffer);
            // Closing the image hands its slot back to the ImageReader, which has a fixed number
            // of images.
            image.close();

            // crop away the row padding
            if (rowPadding > 0) {
                newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
                try {
                    bitmap.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return newBitmap;
            } else {
                return bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
            image.close();
        }

        return bitmap;
    }

    /**
     * True once more than 50 ms have passed since the last sent frame, which caps the rate at
     * about 20 frames per second; example: last frame at 1000, a frame at 1040 is not due.
     */
    private boolean isFrameDue() {
        long curTime = System.currentTimeMillis();
        if (curTime - lastFrameTime > 50) {
            return true;
        }
        return false;
    }

    /**
     * Replaces any previous reader with a four-image reader at the virtual size, with its listener
     * on the handler, and publishes its surface for createVirtualDisplay.
     */
    private void createImageReader() throws IOException {
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        imageReader = ImageReader.newInstance(virtualWidth, virtualHeight, PixelFormat.RGBA_8888, 4);
        imageReader.acquireLatestImage();
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader imageReader) {
                if (stopped.get()) return;
                Bitmap bitmap = null;

                // The frame is acquired before the throttle check, so the reader's queue is
                // drained even when this frame is then dropped.
                bitmap = getBitmap(imageReader, virtualWidth, virtualHeight, Bitmap.Config.ARGB_8888);
                if (bitmap == null) {
                    return;
                }

                // Throttling applies only when it is enabled and width exceeds 320; example: width
                // 720 with a frame 30 ms after the last one is dropped.
                if (throttled && width > 320 && !isFrameDue()) {
                    return;
                }
                lastFrameTime = System.currentTimeMillis();

                try {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                    MirrorSocketServlet.broadcast(stream.toByteArray());
                    ClientSocketServlet.broadcastBytes(stream.toByteArray());
                    stream.close();

                    //check rotation changed
                    int curRotaion = windowManager.getDefaultDisplay().getRotation();
                    if (rotation != curRotaion) {
                        changeVirtualDisplay(curRotaion);
                        rotation = curRotaion;
                        MirrorSocketServlet.broadcastText("cmd-Rotation-Resp:" + rotation);
                        ClientSocketServlet.broadcast("cmd-Rotation-Resp:" + rotation);
                        Logger.debug("rotation ：" + rotation);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Recycling here frees each frame's pixels even when compression or a
                    // broadcast throws.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
        }, handler);

        // createVirtualDisplay reads this field, which is why changeVirtualDisplay creates the
        // reader first.
        surface = imageReader.getSurface();
    }


    /**
     * The stopped flag is set first, so listeners that still fire do nothing. The looper then
     * quits, and the reader, the display and the projection are freed in that order.
     */
    public void release() {
        stopCapture();
        if (handler != null) {
            // ends Looper.loop() in run(), so the thread finishes
            handler.getLooper().quit();
        }

        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }
}
