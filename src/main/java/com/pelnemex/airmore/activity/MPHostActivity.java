/*
 * Host activity that asks the user for screen-capture permission through MediaProjection and hands
 * the granted projection to ScreenCaptureManager. start() launches it with function code 1 in the
 * "Bundle_Key" extra; any other code finishes immediately. onCreate measures the screen first, so
 * onActivityResult can start capture at a fixed width of 360 pixels with the height scaled to the
 * screen's aspect ratio. Failures are reported to mirror clients through MirrorSocketServlet as
 * "cmd-GetMP-Resp:-1" or "cmd-GetMP-Resp:0".
 */
package com.pelnemex.airmore.activity;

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

import com.pelnemex.assistant.iJetty.servlet.MirrorSocketServlet;
import com.pelnemex.airmore.screen.ScreenCaptureManager;
import com.pelnemex.airmore.screen.ScreenReader;
import com.pelnemex.common.log.Logger;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phonemanager.GlobalApplication;

public class MPHostActivity extends Activity {

    /**
     * Created in onCreate and read in onActivityResult to turn the permission result into a
     * MediaProjection.
     */
    private MediaProjectionManager projectionManager;
    private int screenWidth, screenHeight, captureWidth, captureHeight, screenDensity;
    private ScreenReader screenReader;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initScreenMetrics();

        int function = getIntent().getIntExtra("Bundle_Key", -1);

        switch (function) {
            case 1:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        Logger.debug("MPHostActivity: start MediaProjection");
                        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                        // Opens the system prompt; request code 1 is matched in onActivityResult.
                        startActivityForResult(projectionManager.createScreenCaptureIntent(), 1);
                    } catch (ActivityNotFoundException e) {
                        Logger.error(e, "MediaProjection start fail");
                        Toast.makeText(getApplicationContext(), R.string.mp_not_support, Toast.LENGTH_SHORT).show();
                        sendCancelResponse();
                        finish();
                    } catch (Exception e) {
                        Logger.error(e, "MediaProjection start fail2");
                        sendFailResponse();
                        finish();
                    }
                }
                break;
            default:
                finish();
                break;
        }
    }

    @SuppressLint("NewApi")
    private void initScreenMetrics() {
        //获取默认屏幕信息
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // Below API 17 only getMetrics exists, which can leave out system decorations;
        // getRealMetrics gives the full display size.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.getDefaultDisplay().getMetrics(metric);
        } else {
            //实际屏幕信息
            windowManager.getDefaultDisplay().getRealMetrics(metric);
        }
        screenWidth = metric.widthPixels;
        screenHeight = metric.heightPixels;
        screenDensity = metric.densityDpi;
        int ratio = 1;
        if (screenWidth > 480 && screenWidth <= 960) {
            ratio = 2;
        } else if (screenWidth > 960 && screenWidth <= 1920) {
            ratio = 4;
        } else {
            ratio = 8;
        }
        captureWidth = screenWidth / ratio;
        captureHeight = screenHeight / ratio;
        captureWidth = 360;
        // Height keeps the screen's aspect ratio at width 360; for example, a 1080 x 2340 screen
        // gives 360 * 2340 / 1080 = 780, with integer division truncating.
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
            // getMediaProjection returns null when the user denied the prompt (resultCode not
            // RESULT_OK), and that is reported as failure.
            MediaProjection mediaProjection = projectionManager.getMediaProjection(resultCode, data);
            if (mediaProjection == null) {
                Logger.info("media projection is null");
                sendFailResponse();
            } else {
                // Any running capture is stopped before a new one starts. ScreenReader gets the
                // full screen size in static fields, while the reader itself captures at the
                // reduced size.
                ScreenCaptureManager.getInstance().stopCapture();
                ScreenReader.screenWidth = screenWidth;
                ScreenReader.screenHeight = screenHeight;
                Logger.debugFormat("ScreenReader createReader %d * %d %b", captureWidth, captureHeight, false);
                screenReader = ScreenCaptureManager.getInstance().startCapture(mediaProjection, captureWidth, captureHeight, screenDensity, false);
                screenReader.start();
            }
        }
        // Finishes for every result, including other request codes, so the activity never outlives
        // the prompt.
        finish();
    }

    private void sendCancelResponse() {
        // Runs on a new thread so the caller does not wait on the broadcast.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MirrorSocketServlet.broadcastText("cmd-GetMP-Resp:-1");
            }
        }).start();
    }

    private void sendFailResponse() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MirrorSocketServlet.broadcastText("cmd-GetMP-Resp:0");
            }
        }).start();
    }


    public static void start() {
        Intent intent = new Intent(GlobalApplication.getAppContext(), MPHostActivity.class);
        intent.putExtra("Bundle_Key", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GlobalApplication.getAppContext().startActivity(intent);
    }
}
