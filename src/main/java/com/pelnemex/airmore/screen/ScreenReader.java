/*
 * Mirrors the screen from a looper thread that owns a virtual display feeding an ImageReader. Each
 * available frame is copied into a Bitmap, compressed to JPEG at quality 80 and broadcast through
 * MirrorSocketServlet. run creates the handler and then calls changeRotation, which builds the
 * reader and the display at the size for the current rotation. Later rebuilds, resizes and one-off
 * screenshots all run on that handler. After each frame is sent, the listener checks the display
 * rotation and rebuilds when it has changed, announcing the change as a cmd-Rotation-Resp text.
 * release stops frame handling, quits the looper and frees the reader, the display and the
 * projection.
 */
package com.pelnemex.airmore.screen;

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
import android.view.Surface;
import android.view.WindowManager;

import com.pelnemex.phonemanager.GlobalApplication;
import com.pelnemex.assistant.iJetty.servlet.MirrorSocketServlet;
import com.pelnemex.common.ScreenUtil;
import com.pelnemex.common.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("NewApi")
public class ScreenReader extends Thread {

    private WindowManager windowManager;
    private Handler handler;
    /**
     * Surface rotation constant that the current reader and display were built for; it is compared
     * with the live rotation after every sent frame.
     */
    private int rotation;
    /**
     * Requested size in the natural orientation; swapDimensions derives the buffer size from it.
     */
    private int width, height;
    /**
     * Size that the reader and mirror display actually use, with width and height swapped at 90
     * and 270 degrees.
     */
    private int bufferWidth, bufferHeight;
    private int dpi;
    private MediaProjection mediaProjection;
    private Surface surface;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;
    //停止后不再处理图像
    private AtomicBoolean stopped = new AtomicBoolean(false);
    //节流
    private boolean throttle = false;
    //创建时间
    private long startTime;

    /**
     * takeScreenshot sizes its one-off display from these fields, not from width and height.
     */
    public static int screenWidth;
    public static int screenHeight;


    public class Frame {
        public Bitmap bitmap;
        /**
         * Both screen dimensions are divided by scale, so a scale of 1 gives a full-size
         * screenshot.
         */
        public int scale = 1;
        public int width;
        public int height;

    }

    /**
     * Only records settings. handler is created in run, so resizes and screenshots requested
     * before start() are dropped or answered with null.
     */
    public ScreenReader(MediaProjection mediaProjection, int width, int height, int dpi) {
        super("ScreenReader");
        startTime = System.currentTimeMillis();
        this.mediaProjection = mediaProjection;
        this.width = width;
        this.height = height;

        this.bufferWidth = this.width;
        this.bufferHeight = this.height;
        this.dpi = dpi;
        windowManager = (WindowManager) GlobalApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * The rebuild is posted so it runs on the looper thread, like frame handling. rotation is read
     * again so the new size lands on the right axes.
     */
    public void resizeSurface(final int width, final int height) {
        if (this.isAlive() && handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    Logger.debug("changeSurfaceWH:" + width + "x" + height);
                    ScreenReader.this.width = width;
                    ScreenReader.this.height = height;
                    ScreenReader.this.rotation = ScreenUtil.getRotation(windowManager);
                    changeRotation(rotation);
                }
            });
        }
    }

    public void setThrottle(boolean throttle) {
        this.throttle = throttle;
    }

    /**
     * Builds a separate display and a two-image reader at full screen size and takes the first
     * image delivered on the handler. It then frees both and hands the bitmap to the callback; the
     * bitmap is null if reading failed.
     */
    public void takeScreenshot(ScreenCaptureManager.ScreenshotCallback screenshotCallback) {
        if (!isAlive() || handler == null || mediaProjection == null) {
            if (screenshotCallback != null) {
                screenshotCallback.onScreenshot(null);
            }
            return;
        }

        final Frame frame = new Frame();
        // With a 1080x2340 screen at ROTATION_90, the capture is 2340x1080.
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            frame.width = screenWidth / frame.scale;
            frame.height = screenHeight / frame.scale;
        } else {
            //旋转90或270度时交换宽高
            frame.width = screenHeight / frame.scale;
            frame.height = screenWidth / frame.scale;
        }
        VirtualDisplay virtualDisplay = null;
        ImageReader imageReader = null;
        try {
            Logger.debug("screenshot：start");
            // The display is created without a surface; the reader's surface is attached only
            // after the listener is set.
            virtualDisplay = mediaProjection.createVirtualDisplay("ScreenReader-ScreenShot"
                    , frame.width, frame.height
                    , dpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR
                    , null
                    , null
                    , null);

            imageReader = ImageReader.newInstance(frame.width, frame.height, PixelFormat.RGBA_8888, 2);
            final ImageReader readerCopy = imageReader;
            final VirtualDisplay displayCopy = virtualDisplay;
            imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    if (stopped.get()) {
                        return;
                    }
                    Logger.debug("ScreenReader screenshot onImageAvailable");
                    frame.bitmap = readBitmap(reader, frame.width, frame.height, Bitmap.Config.ARGB_8888);
                    readerCopy.close();
                    displayCopy.release();
                    Logger.debug("ScreenReader screenshot bitmap:" + frame.bitmap);
                    if (screenshotCallback != null) {
                        screenshotCallback.onScreenshot(frame.bitmap);
                    }
                }
            }, handler);
            virtualDisplay.setSurface(imageReader.getSurface());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e, "screenshot Exception");
            if (imageReader != null) {
                imageReader.close();
            }
            if (virtualDisplay != null) {
                virtualDisplay.release();
            }
            if (screenshotCallback != null) {
                // frame.bitmap is still null here, so a failure reports null.
                screenshotCallback.onScreenshot(frame.bitmap);
            }
        }
    }

    /**
     * Only raises the flag that the image listeners check; release is what frees the resources.
     */
    public final void stopCapture() {
        stopped.set(true);
    }

    /**
     * Looper.prepare must come before the Handler is created, and once handler is set, resize and
     * screenshot requests are accepted. The initial rotation is sent from a short-lived thread, so
     * this thread reaches Looper.loop without waiting on the send. Looper.loop blocks until
     * release quits the looper.
     */
    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler(Looper.myLooper());
        rotation = ScreenUtil.getRotation(windowManager);
        changeRotation(rotation);
        new Thread(new Runnable() {

            @Override
            public void run() {
                MirrorSocketServlet.broadcastText("cmd-Rotation-Resp:" + rotation);
            }
        }).start();
        Looper.loop();
    }

    /**
     * Order matters. The buffer size must be set before the reader is made, and the reader must
     * exist before the display, which takes its surface. A failure is only logged, leaving
     * whatever was built so far.
     */
    public void changeRotation(int rotation) {
        try {
            swapDimensions(rotation);
            prepareReader();
            recreateVirtualDisplay(rotation);
        } catch (Exception e) {
            Logger.error(e, "changeVirtualDisplay exception");
        }
    }

    /**
     * With width 720 and height 1280, ROTATION_90 gives a 1280x720 buffer.
     */
    private void swapDimensions(int rotation) {
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            bufferWidth = width;
            bufferHeight = height;
        } else {
            bufferWidth = height;
            bufferHeight = width;
        }
    }

    /**
     * The old display is released first. If creation fails, the field stays null and no frames
     * arrive until the next rebuild.
     */
    private void recreateVirtualDisplay(int rotation) {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }

        try {
            virtualDisplay = mediaProjection.createVirtualDisplay("ScreenReader-display"
                    , bufferWidth, bufferHeight
                    , dpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR
                    , surface
                    , null
                    , null);
            Logger.debug("ScreenReader created virtual display: " + virtualDisplay);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e, "createVirtualDisplay Exception");
            virtualDisplay = null;
        }
    }

    /**
     * Copies the latest image into a Bitmap that the caller must recycle; acquireLatestImage drops
     * any older queued images. Every path that acquired an image closes it, and the method returns
     * null when any part of the image is missing.
     */
    private Bitmap readBitmap(ImageReader imageReader, int bufferWidth, int bufferHeight, Bitmap.Config pixelFormat) {
        Bitmap bitmapTemp = null;
        Image image = null;
        try {
            image = imageReader.acquireLatestImage();
        } catch (Exception e) {
            Logger.error(e, "getBitmap Exception");
            return null;
        }
        if (image == null) {
            Logger.debug("ScreenReader image is null");
            return null;
        }

        final Image.Plane[] planes;
        try {
            planes = image.getPlanes();
        } catch (Exception e) {
            Logger.error(e, "getPlanes Exception");
            image.close();
            return null;
        }
        if (planes == null) {
            Logger.debug("ScreenReader planes is null");
            image.close();
            return null;
        } else if (planes.length == 0) {
            Logger.debug("ScreenReader planes len is 0");
            image.close();
            return null;
        } else if (planes[0] == null) {
            Logger.debug("ScreenReader planes[0] is null");
            image.close();
            return null;
        }

        final ByteBuffer buffer;
        try {
            buffer = planes[0].getBuffer();
        } catch (Exception e) {
            Logger.error(e, "getBuffer Exception");
            image.close();
            return null;
        }
        if (buffer == null) {
            Logger.debug("ScreenReader planes buffer is null");
            image.close();
            return null;
        }


        Bitmap bitmap = null;
        try {
            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();
            // Extra bytes at the end of each row, beyond the visible pixels.
            int rowPadding = rowStride - pixelStride * bufferWidth;

            // The bitmap is widened by the padding, counted in pixels, so its size matches the
            // buffer. For example, width 1080, pixelStride 4 and rowStride 4352 give 32 bytes of
            // padding and a 1088-pixel-wide bitmap, which is later cropped to 1080.
            bitmapTemp = Bitmap.createBitmap(bufferWidth + rowPadding / pixelStride, bufferHeight, pixelFormat);
            bitmapTemp.copyPixelsFromBuffer(buffer);

            // The image is closed right after the copy, because the reader can hold only maxImages
            // images at once.
            image.close();

            if (rowPadding > 0) {
                //这里其实就是去除bitmap右边空白行
                bitmap = Bitmap.createBitmap(bitmapTemp, 0, 0, bufferWidth, bufferHeight);
                bitmapTemp.recycle();
            } else {
                bitmap = bitmapTemp;
            }
        } catch (Exception e) {
            e.printStackTrace();
            image.close();
            return bitmap != null ? bitmap : bitmapTemp;
        }
        return bitmap;
    }

    //节流
    private long lastFrameTime;

    /**
     * lastFrameTime starts at 0, so the first frame passes. If a frame is sent at 0 ms, one at 30
     * ms is dropped and one at 60 ms is sent.
     */
    private boolean isFrameIntervalElapsed() {
        long now = System.currentTimeMillis();
        long diff = (now - lastFrameTime);
        if (diff > 50) {
            return true;
        }
        return false;
    }

    /**
     * Replaces the reader with a new four-image one whose listener runs on handler. It also
     * updates surface so the next recreateVirtualDisplay mirrors into the new reader.
     */
    private void prepareReader() throws IOException {
        Logger.debug("ScreenReader prepareReader() begin " + (imageReader != null));
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        imageReader = ImageReader.newInstance(bufferWidth, bufferHeight, PixelFormat.RGBA_8888, 4);
        //强制刷新一下实例
        imageReader.acquireLatestImage();
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                if (stopped.get()) {
                    return;
                }

                // The image is read before the throttle check, so skipped frames still leave the
                // reader's queue.
                Bitmap bitmap = readBitmap(reader, bufferWidth, bufferHeight, Bitmap.Config.ARGB_8888);
                if (bitmap == null) {
                    return;
                }
                if (throttle) {
                    // Throttling applies only when the requested width exceeds 320; narrower
                    // captures send every frame.
                    if (width > 320 && !isFrameIntervalElapsed()) {
                        //节流，每秒最多发20张图片
                        return;
                    }
                }
                lastFrameTime = System.currentTimeMillis();
                try {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                    MirrorSocketServlet.broadcast(byteArrayOutputStream.toByteArray());
                    byteArrayOutputStream.close();
                    //监测横竖屏
                    int currentRotation = ScreenUtil.getRotation(windowManager);
                    if (rotation != currentRotation) {
                        changeRotation(currentRotation);
                        rotation = currentRotation;
                        MirrorSocketServlet.broadcastText("cmd-Rotation-Resp:" + currentRotation);
                        Logger.debug("rotation ：" + currentRotation);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The bitmap is recycled whether or not the send succeeded.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
        }, handler);
        surface = imageReader.getSurface();
        Logger.debug("ScreenReader prepareReader() end ");
    }

    /**
     * The stop flag is set first so that frames already in flight are ignored; then the looper,
     * reader, display and projection are torn down. A stopped MediaProjection cannot be reused, so
     * any later capture needs a new one.
     */
    public void release() {
        stopCapture();
        if (handler != null) {
            // ends Looper.loop() in run(), so the thread finishes
            handler.getLooper().quit();
        }
        if(imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if(virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if(mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }
}
