/*
 * Serves screenshot requests through Jetty continuations. On the first pass it limits captures to
 * one per 2 s, suspends the request and asks ScreenCaptureManager for a bitmap. The callback saves
 * the bitmap on a background executor, stores the outcome as the "results" attribute and resumes
 * the request. Jetty then dispatches the request again, and handlePickScreen runs a second time.
 * On that call the "suspend" attribute skips the throttle and "results" selects the reply branch.
 * Mode 0 keeps the PNG in the screenshot directory and replies with its path; mode 1 saves it to
 * the files directory, streams it back and deletes it.
 */
package com.pelnemex.assistant.iJetty.files;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.continuation.Continuation;
import org.eclipse.jetty.continuation.ContinuationSupport;

import com.pelnemex.assistant.AppContext;
import com.pelnemex.assistant.util.StorageUtil;
import com.pelnemex.assistant.screen.ScreenCaptureManager;
import com.pelnemex.common.date.DateFormatter;
import com.pelnemex.common.file.MediaScanner;
import com.pelnemex.common.bitmap.BitmapUtils;
import com.pelnemex.common.log.Logger;
import com.pelnemex.common.thread.BackgroundExecutor;

public class ScreenShotHandler {

    /**
     * Start time of the last accepted capture, shared by all requests. Its initial value of zero
     * lets the first request through.
     */
    private static long lastPickTime;

    /**
     * 截屏，并返回截屏图片
     *
     * @param mode     0，表示将截图保存到设备上，1，表示将截图的数据以数组流的方式返回给浏览器
     */
    public static void handlePickScreen(final HttpServletRequest request, final HttpServletResponse response, int mode) throws ServletException, IOException {
        // Continuation attributes are request attributes, so "suspend" is present only on the
        // redispatch after a resume.
        String attr = (String) request.getAttribute("suspend");
        if (attr == null) {
            Logger.info("PickScreenShot：" + mode);
            if (!isCooldownElapsed()) {
                ResponseWriter.sendBadRequest(response);
                return;
            }
            // Updated only for accepted requests, so a rejected request does not extend the
            // cooldown.
            lastPickTime = System.currentTimeMillis();
        }
        switch (mode) {
            case 0:
                pickAndSaveScreen(request, response);
                break;
            case 1:
                pickScreen(request, response);
                break;
            // Any other mode writes nothing, although it has already used up the cooldown.
            default:
                break;
        }
    }

    /**
     * 两次截屏的时间间隔要大于2秒
     */
    private static boolean isCooldownElapsed() {
        // A request 1500 ms after the last accepted one fails this check and gets 400 Bad Request.
        return System.currentTimeMillis() - lastPickTime > 2000;
    }

    public static String buildScreenshotFileName() {
        // The name has a timestamp to the second. The cooldown of more than 2 s gives accepted
        // captures distinct names.
        return "PhoneManager_Screen_" + DateFormatter.format(System.currentTimeMillis(), "yyyyMMdd_HHmmss") + ".png";
    }

    /**
     * 截屏，并将截图保存到本地
     */
    private static void pickAndSaveScreen(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
        String results = (String) request.getAttribute("results");
        if (results == null) {
            final Continuation continuation = ContinuationSupport.getContinuation(request);
            continuation.setAttribute("suspend", "suspend");
            // If the capture never completes, the suspended request is held for at most 100000 ms,
            // that is 100 s.
            continuation.setTimeout(100000);
            continuation.suspend();
            ScreenCaptureManager.getInstance().captureScreenshot(new ScreenCaptureManager.ScreenshotCallback() {
                @Override
                public void onScreenshot(final Bitmap bitmap) {
                    //耗时较长，去异步执行
                    BackgroundExecutor.getMain().execute(new Runnable() {
                        @Override
                        public void run() {
                            String result;
                            if (bitmap != null) {
                                String fileName = buildScreenshotFileName();
                                String path = StorageUtil.screenShotDir + File.separator + fileName;
                                // Saved at quality 100 to the PNG path; the bitmap is recycled
                                // straight after to free its pixels.
                                BitmapUtils.saveBitmap(bitmap, path, 100);
                                bitmap.recycle();
                                // Passing the new file to MediaScanner makes it visible to media
                                // queries.
                                MediaScanner.scanFiles(AppContext.getContext(), new String[]{path}, false);
                                result = path;
                            } else {
                                result = "0";
                            }
                            //Web服务层的线程跟执行层的线程可能不一样，所以先写入数据，再resume
                            continuation.setAttribute("results", result);
                            // Resuming is only valid while suspended and not yet resumed, and this
                            // check covers a continuation that has already expired or been
                            // resumed.
                            if (!continuation.isResumed() && continuation.isSuspended()) {
                                continuation.resume();
                            }
                        }

                    });
                }
            });
        } else {
            Logger.info("PickScreenAndSave results：" + results);
            // "0" marks a failed capture and becomes a 400. Otherwise the saved path is sent as
            // the body.
            if (results.equals("0")) {
                ResponseWriter.sendBadRequest(response);
            } else {
                ResponseWriter.writeBytes(response, results);
            }
        }

    }

    /**
     * 截屏，并将截图的数组以流的方式返回给浏览器
     */
    private static void pickScreen(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
        String results = (String) request.getAttribute("results");
        if (results == null) {
            final Continuation continuation = ContinuationSupport.getContinuation(request);
            continuation.setAttribute("suspend", "suspend");
            continuation.setTimeout(100000);
            continuation.suspend();
            ScreenCaptureManager.getInstance().captureScreenshot(new ScreenCaptureManager.ScreenshotCallback() {
                @Override
                public void onScreenshot(final Bitmap bitmap) {
                    //耗时较长，去异步执行
                    BackgroundExecutor.getMain().execute(new Runnable() {
                        @Override
                        public void run() {
                            String fileName = buildScreenshotFileName();
                            String path = StorageUtil.filesDir + File.separator + fileName;
                            // With a null bitmap nothing is saved but the path is still stored, so
                            // the reply branch finds no file and sends 404.
                            if (bitmap != null) {
                                BitmapUtils.saveBitmap(bitmap, path, 100);
                                bitmap.recycle();
                            }
                            //Web服务层的线程跟执行层的线程可能不一样，所以先写入数据，再resume
                            continuation.setAttribute("results", path);
                            if (!continuation.isResumed() && continuation.isSuspended()) {
                                continuation.resume();
                            }
                        }

                    });
                }
            });
        } else {
            File f = new File(results);
            if (f.exists()) {
                ResponseWriter.writeFile(response, f);
                // The temporary file is deleted after streaming, so no copy remains in the files
                // directory; the return value of delete is ignored.
                f.delete();
            } else {
                ResponseWriter.sendNotFound(response);
            }
        }

    }
}
