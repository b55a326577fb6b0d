/*
 * Obtains the user's screen-capture consent through MediaProjection, hands the granted projection
 * to ScreenCaptureManager, then finishes. launch() starts it with mode 1; onCreate measures the
 * display and opens the system consent screen with request code 1. onActivityResult turns the
 * result into a projection and starts a ScreenReader at a reduced capture size, passing the full
 * screen size through ScreenReader's static fields. When capture cannot start, a response is
 * broadcast to clients through ClientSocketServlet: "cmd-GetMP-Resp:-1" when unsupported, and
 * "cmd-GetMP-Resp:0" when refused or when starting fails.
 */
package com.pelnemex.phone.manager.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.pelnemex.common.log.Logger;
import com.pelnemex.assistant.screen.ScreenCaptureManager;
import com.pelnemex.assistant.screen.ScreenReader;
import com.pelnemex.assistant.iJetty.servlet.ClientSocketServlet;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phonemanager.GlobalApplication;

public class MPHostActivity extends Activity {
    private int screenWidth;
    private int screenHeight;
    /**
     * Full display size and density from initCaptureSize. The density goes to startCapture, and
     * the size goes to ScreenReader's static fields.
     */
    private int screenDensity;

    private int captureWidth;
    /**
     * Frame size handed to startCapture, smaller than the display.
     */
    private int captureHeight;

    private MediaProjectionManager projectionManager;
    private ScreenReader screenReader;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initCaptureSize();
        Intent intent = getIntent();
        // Is -1 without the extra; only mode 1 does anything, and other values finish immediately.
        final int mode = intent.getIntExtra("Bundle_Key", -1);
        switch (mode) {
            case 1:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        Logger.debug("MPHostActivity: start MediaProjection");
                        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                        // projectionManager is set only on this path, and request code 1 is
                        // started only here, so onActivityResult can rely on it for that code.
                        startActivityForResult(projectionManager.createScreenCaptureIntent(), 1);
                    } catch (ActivityNotFoundException e) {
                        Logger.exception(e, "MediaProjection start fail");
                        Toast.makeText(getApplicationContext(),
                                R.string.mp_not_support, Toast.LENGTH_SHORT).show();
                        notifyCaptureFailed();
                        finish();
                    } catch (Exception e) {
                        Logger.exception(e, "MediaProjection start fail2");
                        notifyCaptureDenied();
                        finish();
                    }
                } else {
                    // Screen capture needs API 21; the client is told it is not supported.
                    notifyCaptureFailed();
                    finish();
                }
                break;
            default:
                finish();
                break;
        }
    }

    @SuppressLint("NewApi")
    private void initCaptureSize() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Before API 17 only getMetrics exists, and it excludes system decorations; getRealMetrics
        // reports the full physical display.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getMetrics(dm);
        } else {
            wm.getDefaultDisplay().getRealMetrics(dm);
        }
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenDensity = dm.densityDpi;
        int deviation;
        if (screenWidth > 480 && screenWidth <= 960) {
            deviation = 2;
        } else if (screenWidth > 960 && screenWidth <= 1920) {
            deviation = 4;
        } else {
            deviation = 8;
        }
        captureWidth = screenWidth / deviation;
        captureHeight = screenHeight / deviation;
        // Capture width is fixed at 360; height keeps the screen's aspect ratio
        captureWidth = 360;
        // Integer math multiplies first to keep precision: a 1080 x 2340 screen gives 360 * 2340 /
        // 1080 = 780.
        captureHeight = captureWidth * screenHeight / screenWidth;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // getMediaProjection returns null when the result is not RESULT_OK, that is, when the
            // user declined; this is reported as the refused response.
            MediaProjection projection = projectionManager.getMediaProjection(resultCode, data);
            if (projection == null) {
                Logger.warn("media projection is null");
                notifyCaptureDenied();
            } else {
                // Any earlier capture is released before a new one starts from this projection.
                ScreenCaptureManager.getInstance().release();
                // ScreenReader gets the full screen size, while the reader produces frames at the
                // smaller capture size.
                ScreenReader.screenWidth = screenWidth;
                ScreenReader.screenHeight = screenHeight;
                Logger.debugFormat("ScreenReader createReader %d * %d %b", captureWidth, captureHeight, true);
                screenReader = ScreenCaptureManager.getInstance().startCapture(projection,
                        captureWidth, captureHeight, screenDensity, true);
                screenReader.start();
            }
        }
        // Finishes whatever the result, so the activity only briefly hosts the consent screen.
        finish();
    }

    private void notifyCaptureFailed() {
        // The broadcast runs on a new thread so the write to clients does not happen on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ClientSocketServlet.broadcast("cmd-GetMP-Resp:-1");
            }
        }).start();
    }

    private void notifyCaptureDenied() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ClientSocketServlet.broadcast("cmd-GetMP-Resp:0");
            }
        }).start();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application context
     * rather than from an activity.
     */
    public static void launch() {
        Intent intent = new Intent(GlobalApplication.getAppContext(), MPHostActivity.class);
        intent.putExtra("Bundle_Key", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GlobalApplication.getAppContext().startActivity(intent);
    }
}
