/*
 * Process-wide singleton that owns the current screen-capture session. startCapture stores the
 * MediaProjection, registers a stop callback and builds a ScreenReader, which it hands back to the
 * caller unstarted. captureScreenshot and changeSize forward to that reader, and release tears it
 * down. Screenshots are forwarded only once the reader's thread is alive; until then, the callback
 * receives null at once.
 */
package com.pelnemex.assistant.screen;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.projection.MediaProjection;

import com.pelnemex.common.log.Logger;

public class ScreenCaptureManager {

    private ScreenReader screenReader;

    private MediaProjection mediaProjection;

    /**
     * Set by startCapture, so that an onStop arriving within 200 ms of the start can be ignored.
     */
    private long lastRequestTime;

    /**
     * Time of the last resize that was applied; it starts at 0, so the first changeSize always
     * passes.
     */
    private long lastResizeTime;

    /**
     * Set by startCapture, and cleared only by an onStop that arrives outside the 200 ms window.
     */
    private boolean running = false;

    public interface ScreenshotCallback{
        void onScreenshot(Bitmap bitmap);
    }

    /**
     * Holder idiom: the JVM creates INSTANCE on the first getInstance call, and class
     * initialisation makes that creation thread-safe.
     */
    private static class InstanceHolder {
        public static final ScreenCaptureManager INSTANCE = new ScreenCaptureManager();
    }

    public static ScreenCaptureManager getInstance(){
        return InstanceHolder.INSTANCE;
    }

    public boolean isRunning() {
        return running;
    }

    private ScreenCaptureManager() {
    }

    public void captureScreenshot(final ScreenshotCallback callback){
        if(screenReader != null && screenReader.isAlive()){
            screenReader.captureScreenshot(callback);
        } else {
            if (callback != null){
                callback.onScreenshot(null);
            }
        }
    }

    /**
     * Shares a lock with release, so a session cannot be set up while another is being torn down;
     * the caller must start() the returned reader before screenshots or resizes take effect.
     */
    @SuppressLint("NewApi")
    public synchronized ScreenReader startCapture(MediaProjection mediaProjection, int screenWidth, int screenHeight, int screenDensity, boolean throttled){
        this.mediaProjection = mediaProjection;
        running = true;
        lastRequestTime = System.currentTimeMillis();
        this.mediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                Logger.info("MediaProjection onStop()");

                //ignore a stop that comes right after starting
                if(System.currentTimeMillis() - lastRequestTime < 200){
                    return;
                }else{
                    release();
                }

                running = false;
                super.onStop();
            }
        }, null);
        screenReader = new ScreenReader(mediaProjection, screenWidth, screenHeight, screenDensity);
        screenReader.setThrottled(throttled);
        return screenReader;
    }

    /**
     * A resize within 2000 ms of the last applied one is dropped, not deferred. Example: last
     * applied at 5000, a call at 6500 (1500 ms) is ignored and a call at 7100 is applied.
     */
    public void changeSize(int width, int height){
        if(screenReader != null && isRequestDue()){
            screenReader.changeSurfaceSize(width, height);
            lastResizeTime = System.currentTimeMillis();
        }
    }

    private boolean isRequestDue(){
        long curTime = System.currentTimeMillis();
        if(curTime - lastResizeTime > 2000){
            return true;
        }
        return false;
    }

    /**
     * Drops the reader reference after releasing it, so later captureScreenshot calls take the
     * null-callback branch.
     */
    public synchronized void release(){
        if(screenReader != null){
            screenReader.release();
            screenReader = null;
        }
        mediaProjection = null;
    }
}
