package com.pelnemex.phone.manager.zxing.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The scanner's camera: opens it onto the preview surface, hands preview frames to the decoder,
 * switches the torch, and knows the square framing rectangle the viewfinder draws.
 */
public class CameraManager {
	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	private Rect framingRect;

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager(Context context) {
		this.context = context;
	}

	public void openCamera(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
			camera.setPreviewDisplay(holder);
			camera.setDisplayOrientation(90);
		}
	}

	public void closeCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		if (camera != null) {
			camera.startPreview();
		}
	}

	public void stopPreview() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
		}
	}

	/** Sends the next preview frame to the handler as message what, obj = the frame's bytes. */
	public void requestPreviewFrame(final Handler handler, final int what) {
		if (camera == null) {
			return;
		}
		camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera cam) {
				Camera.Size size = cam.getParameters().getPreviewSize();
				handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
			}
		});
	}

	public void turnFlashOn() {
		setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	}

	public void turnFlashOff() {
		setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	}

	private void setFlashMode(String mode) {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(mode);
			camera.setParameters(parameters);
		}
	}

	/** A centred square of five eighths of the screen's shorter side. */
	public Rect getFramingRect() {
		if (framingRect == null) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int side = Math.min(dm.widthPixels, dm.heightPixels) * 5 / 8;
			int left = (dm.widthPixels - side) / 2;
			int top = (dm.heightPixels - side) / 2;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}
}
