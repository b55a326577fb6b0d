/*
 * Takes a screenshot for a web request and either saves it to the screenshot folder or hands it
 * over as a download. The request is suspended with a Jetty continuation while
 * ScreenCaptureManager captures the screen and a background thread writes the PNG. The result is
 * stored as the "results" attribute, and the request is dispatched again to answer. A "suspend"
 * attribute marks that second dispatch, and the static lastCaptureTime limits new captures to one
 * per 2 seconds across all requests.
 */
package com.pelnemex.airmore.iJetty.handler;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pelnemex.phonemanager.GlobalApplication;
import com.pelnemex.airmore.config.StoragePaths;
import com.pelnemex.airmore.screen.ScreenCaptureManager;
import com.pelnemex.common.bitmap.BitmapUtils;
import com.pelnemex.common.date.DateFormatter;
import com.pelnemex.common.thread.BackgroundExecutor;
import com.pelnemex.common.file.MediaScanner;
import com.pelnemex.common.log.Logger;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.continuation.Continuation;
import org.eclipse.jetty.continuation.ContinuationSupport;

public class ScreenShotHandler {

    /**
     * Shared by every request, and written only on a first dispatch that passes the throttle.
     */
    private static long lastCaptureTime = 0;

    public static void handleScreenShot(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String nextStep = request.getParameter("NextStep");
        if (!TextUtils.isEmpty(nextStep)) {
            String isSuspended = (String) request.getAttribute("suspend");
            // Only a first dispatch is throttled. The redispatch after a capture carries "suspend"
            // and must get through even when under 2 seconds have passed.
            if (isSuspended == null) {
                Logger.debug("PickScreenShot：" + nextStep);
                //截图
                if (!canCapture()) {
                    // A throttled request returns without writing anything, leaving the response
                    // to the container.
                    return;
                }
                lastCaptureTime = System.currentTimeMillis();
            }
            // A NextStep ending in "Save" saves and only the exact value "Download" downloads,
            // while any other value gets no reply here.
            if (nextStep.endsWith("Save")) {
                saveScreenShot(request, response);
            } else if (nextStep.equals("Download")) {
                downloadScreenShot(request, response);
            }
        }
    }

    private static boolean canCapture() {
        long currentTime = System.currentTimeMillis();
        // A capture at 10,000 ms blocks others until after 12,000 ms, so at 11,500 ms the
        // difference is 1,500 and the call is refused.
        return (currentTime - lastCaptureTime > 2000);
    }

    public static String newScreenShotName() {
        String formatDate = DateFormatter.format(System.currentTimeMillis(), "yyyyMMdd_HHmmss");
        return "AirMore_Screen_" + formatDate + ".png";
    }

    private static void saveScreenShot(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
        String results = (String) request.getAttribute("results");
        if (results == null) {
            final Continuation continuation = ContinuationSupport.getContinuation(request);
            // The marker survives to the redispatch, so handleScreenShot skips the throttle then.
            continuation.setAttribute("suspend", "suspend");
            //设置超时时间(100秒)
            continuation.setTimeout(100 * 1000L);
            // Suspending before requesting the screenshot lets a fast callback find the
            // continuation ready to resume.
            continuation.suspend();

            ScreenCaptureManager.getInstance().requestScreenshot(new ScreenCaptureManager.ScreenshotCallback() {
                @Override
                public void onScreenshot(final Bitmap bitmap) {
                    //绘图比较耗时，使用子线程
                    BackgroundExecutor.getDefault().execute(new Runnable() {
                        @Override
                        public void run() {
                            String result;
                            if (bitmap != null) {
                                String fileName = newScreenShotName();
                                String path = StoragePaths.screenshotDir + File.separator + fileName;

                                // The bitmap is recycled right after saving, so it cannot be used
                                // later.
                                BitmapUtils.saveToFile(bitmap, path, 100);
                                bitmap.recycle();
                                //索引到媒体库
                                MediaScanner.scanFiles(GlobalApplication.getAppContext(), new String[]{path}, false);
                                // The reply is the saved path on success, or "0" when no bitmap
                                // came back.
                                result = path;
                            } else {
                                result = "0";
                            }

                            continuation.setAttribute("results", result);
                            if (!continuation.isResumed() && continuation.isSuspended()) {
                                continuation.resume();
                            }
                        }
                    });
                }
            });
        }

        if (results != null) {
            Logger.debug("PickScreenAndSave results：" + results);
            ResponseWriter.sendText(response, results);
        }
    }

    private static void downloadScreenShot(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
        String results = (String) request.getAttribute("results");
        if (results == null) {
            final Continuation continuation = ContinuationSupport.getContinuation(request);
            continuation.setAttribute("suspend", "suspend");
            //设置超时时间(100秒)
            continuation.setTimeout(100 * 1000L);
            continuation.suspend();

            ScreenCaptureManager.getInstance().requestScreenshot(new ScreenCaptureManager.ScreenshotCallback() {
                @Override
                public void onScreenshot(final Bitmap bitmap) {
                    //绘图比较耗时，使用子线程
                    BackgroundExecutor.getDefault().execute(new Runnable() {
                        @Override
                        public void run() {
                            //例如 AirMore_Screen_20150827_143405.png
                            String fileName = newScreenShotName();
                            // This path is set as the result even when no bitmap arrived. The
                            // redispatch then answers "0" if no file exists there.
                            String path = StoragePaths.downloadCacheDir + File.separator + fileName;

                            if (bitmap != null) {
                                BitmapUtils.saveToFile(bitmap, path, 100);
                                bitmap.recycle();
                            }

                            continuation.setAttribute("results", path);
                            if (!continuation.isResumed() && continuation.isSuspended()) {
                                continuation.resume();
                            }
                        }
                    });
                }
            });
        } else {
            File file = new File(results);
            if (file.exists()) {
                //传输
                ResponseWriter.sendDownload(response, file, null);
                // The cached file is removed after it is sent, so each capture is downloaded once.
                file.delete();
            } else {
                ResponseWriter.sendText(response, "0");
            }
        }
    }
}
