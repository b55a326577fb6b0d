/*
 * Keeps the single screen-mirroring session for the process. startCapture records a
 * MediaProjection, marks the session running and builds a ScreenReader for it, and stopCapture
 * releases that reader and drops the projection. Screenshot and resize requests are passed on to
 * the current reader, and resizes are applied at most once every two seconds. The reader is
 * returned unstarted, so requestScreenshot answers null until the caller starts the thread.
 */
package com.pelnemex.airmore.screen;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.projection.MediaProjection;

import com.pelnemex.common.log.Logger;

public class ScreenCaptureManager {

    private MediaProjection mediaProjection;

    //屏幕录制线程
    private ScreenReader screenReader;

    //上次重设Surface时间
    private long lastResizeTime;
    //本次录制开始时间
    private long startTime;

    //是否正在录制
    private boolean running = false;

    /**
     * The instance is created on the first getInstance call, when the JVM loads this holder class.
     */
    private static class InstanceHolder {
        public static final ScreenCaptureManager instance = new ScreenCaptureManager();
    }

    public static ScreenCaptureManager getInstance() {
        return InstanceHolder.instance;
    }

    private ScreenCaptureManager() {
    }

    public boolean isRunning() {
        return running;
    }

    public void requestScreenshot(ScreenshotCallback screenshotCallback) {
        if (screenReader == null || !screenReader.isAlive()) {
            if (screenshotCallback != null) {
                screenshotCallback.onScreenshot(null);
            }
            return;
        }
        screenReader.takeScreenshot(screenshotCallback);
    }

    @SuppressLint("NewApi")
    public synchronized ScreenReader startCapture(MediaProjection mediaProjection
            , int width
            , int height
            , int density
            , boolean throttle) {
        this.mediaProjection = mediaProjection;
        running = true;
        startTime = System.currentTimeMillis();
        this.mediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                Logger.info("MediaProjection onStop()");
                // A stop that arrives within 200 ms of startCapture is ignored, so the session and
                // its reader survive it.
                if (System.currentTimeMillis() - startTime < 200) {
                    //忽略刚开始录制时的停止回调
                    return;
                }
                stopCapture();
                // running is cleared only on this path, after the reader has been released.
                running = false;
                super.onStop();
            }
        },null);
        screenReader = new ScreenReader(mediaProjection, width, height, density);
        screenReader.setThrottle(throttle);
        return screenReader;
    }

    public void resizeCapture(int width, int height) {
        if (screenReader != null && isResizeAllowed()) {
            screenReader.resizeSurface(width, height);
            lastResizeTime = System.currentTimeMillis();
        }
    }

    /**
     * lastResizeTime starts at 0, so the first resize passes. After a resize at time t, a call at
     * t+1500 ms is dropped and one at t+2100 ms is applied.
     */
    private boolean isResizeAllowed() {
        long now = System.currentTimeMillis();
        long diff = (now - lastResizeTime);
        if (diff > 2000) {
            return true;
        }
        return false;
    }

    public synchronized void stopCapture() {
        if (screenReader != null) {
            screenReader.release();
            screenReader = null;
        }
        mediaProjection = null;
    }

    public interface ScreenshotCallback {
        void onScreenshot(Bitmap bitmap);
    }
}
