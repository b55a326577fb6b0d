/*
 * Runs a camera scan screen: it opens the camera once the preview surface exists, lets a
 * CaptureActivityHandler drive decoding, and finishes with the decoded text as its result. The
 * hasSurface flag, set and cleared by the surface callbacks, decides whether onResume opens the
 * camera at once or waits for surfaceCreated. onPause quits the handler and closes the camera, and
 * the next camera open builds a new handler. A decode plays an optional beep and a vibration, and
 * tapping the flash image toggles the torch and its label.
 */
package com.pelnemex.phone.manager.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.pelnemex.common.log.Logger;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phone.manager.util.ScanState;
import com.pelnemex.phone.manager.zxing.camera.CameraManager;
import com.pelnemex.phone.manager.zxing.decode.CaptureActivityHandler;
import com.pelnemex.phone.manager.zxing.decode.InactivityTimer;
import com.pelnemex.phone.manager.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

/**
 * 扫描二维码模块
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {
    private ViewfinderView viewfinderView;
    private boolean hasSurface;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;
    private String characterSet;
    private CaptureActivityHandler handler;
    private ImageView flashButton;
    private TextView flashLabel;
    private LinearLayout  flashLayout;
    /**
     * These tags are stored on the flash image to record its state; onClick reads them back to
     * choose between turning the flash on or off.
     */
    private final int flashOffTag = 1;
    private final int flashOnTag = 2;
    private Vector decodeFormats;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_capture);
        Logger.log("CaptureActivity");

        // 初始化 CameraManager
        CameraManager.init(getApplication());

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        flashLayout = (LinearLayout) findViewById(R.id.qrhome_flash_layout);
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        flashButton = (ImageView) findViewById(R.id.qrhome_flash_img);
        flashButton.setOnClickListener(this);
        // The button starts tagged as off, so the first tap turns the flash on.
        flashButton.setTag(flashOffTag);
        flashLabel = (TextView) findViewById(R.id.qrhome_flash_label);
    }

    @Override
    protected void onResume() {
        super.onResume();

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// If the surface survived from an earlier resume the camera opens now; otherwise
		// surfaceCreated opens it once the holder reports the surface.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Silent and vibrate ringer modes both turn the beep off; vibration below stays enabled
        // either way.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // initBeepSound builds a player only when playBeep is true and none exists yet, so
        // repeated resumes reuse one player.
        initBeepSound();
        vibrate = true;
        flashLayout.setOnClickListener(new FlashClickListener(this));


    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            // The handler is dropped so that initCamera builds a new one after the camera is
            // reopened.
            handler.quit();
            handler = null;
        }
        CameraManager.get().closeCamera();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    /**
     * Handles the scan result.
     */
    public void handleDecode(Result result, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();

        // The raw result is kept in a static field of ScanState, where it outlives this activity.
        ScanState.lastResult = result;

        String resultString = result.getText();
        // An empty decode shows a toast and sets no result; in both branches the activity finishes
        // below.
        if (resultString.equals("")) {
            Toast.makeText(CaptureActivity.this, "Scan failed!", Toast.LENGTH_SHORT).show();
        } else {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("result", resultString);
            resultIntent.putExtras(bundle);
            // The decoded text travels in the extras under the key "result", together with the
            // result code passed here.
            this.setResult(2131361802, resultIntent);
        }
        CaptureActivity.this.finish();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openCamera(surfaceHolder);
        } catch (IOException ioe) {
            // If opening the camera fails, no handler is created, so getHandler keeps returning
            // null and nothing is decoded.
            return;
        } catch (RuntimeException e) {
            return;
        }
        // The handler is built only after the camera opened, and receives the null decode formats
        // and character set left by onResume.
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats,
                    characterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
		
		
	}

    @Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The flag stops a second camera open for the same surface; surfaceDestroyed clears it so
		// the next surface opens the camera again.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		
	}

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(completionListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                // The beep plays at one tenth of full volume on both channels.
                mediaPlayer.setVolume(0.1f, 0.1f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // A failed load leaves mediaPlayer null, so playBeepSoundAndVibrate skips the
                // sound but still vibrates.
                mediaPlayer = null;
            }
        }
    }

    /**
     * Vibration length in milliseconds for each decode.
     */
    private static final long VIBRATE_DURATION = 200L;

    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qrhome_flash_img:
                if (flashButton != null) {
                    // The tag was stored as an Integer and the cast unboxes it; a tap changes
                    // flash, image, tag and label only when CameraManager.get() returns non-null.
                    switch ((int) flashButton.getTag()) {
                        case flashOffTag:
                            if (CameraManager.get() != null) {
                                CameraManager.get().turnFlashOn();
                                flashButton
                                        .setBackgroundResource(R.drawable.flash_open);
                                flashButton.setTag(flashOnTag);
                                // The label names the next action, so with the flash on it offers
                                // to turn the light off.
                                flashLabel.setText(this.getResources().getString(
                                        R.string.action_light_off));
                            }
                            break;
                        case flashOnTag:
                            if (CameraManager.get() != null) {
                                CameraManager.get().turnFlashOff();
                                flashButton
                                        .setBackgroundResource(R.drawable.flash_close);
                                flashButton.setTag(flashOffTag);
                                flashLabel.setText(this.getResources().getString(
                                        R.string.action_light_on));
                            }
                            break;
                    }
                }
                break;
            default:
                break;
        }

    }
}
