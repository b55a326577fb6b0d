/*
 * Turns the camera flash on as a torch as soon as the screen opens, and lets the toggle button
 * switch it off and on again. onCreate opens the camera and starts its preview. turnOnFlash and
 * turnOffFlash change only the flash mode, and both first pass checkCamera, which shows a toast
 * when no usable camera is found. The toggle's selected state stands for the torch being on, and
 * onDestroy releases the camera.
 */
package com.pelnemex.phone.manager.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelnemex.common.log.Logger;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phone.manager.zxing.decode.InactivityTimer;

public class FlashLightActivity extends Activity implements OnClickListener {
	/**
	 * 打开/关闭按钮
	 */
	private ImageView toggleButton;
	private RelativeLayout backLayout;
	private ImageView offButton;
	private Camera camera;
	private Parameters cameraParams;
	private boolean torchOn;
	private InactivityTimer torchHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flashlight);

		backLayout = (RelativeLayout) findViewById(R.id.flash_back_layout);
		backLayout.setOnClickListener(this);

		offButton = (ImageView) findViewById(R.id.off_button);
		offButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				offButton.setVisibility(View.GONE);
			}
		});

		torchOn = false;
		torchHelper = new InactivityTimer(this);

		toggleButton = (ImageView) findViewById(R.id.toggle_button);
		toggleButton.setOnClickListener(this);

		try {
			// Camera.open throws a RuntimeException when the camera is in use or unavailable.
			// camera is then left null, and checkCamera turns down every later flash change.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera != null) {
			camera.startPreview();
		}
		
		turnOnFlash();
		toggleButton.setSelected(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		torchHelper.shutdown();
		if (camera != null)
			camera.release();
		super.onDestroy();
	}

	private boolean hasCameraFeature() {
		return getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toggle_button:
			boolean isOn = toggleButton.isSelected();
			if (isOn) {
				turnOffFlash();
			} else {
				turnOnFlash();
			}
			// The selected state flips even when checkCamera fails and the flash mode is left as
			// it was.
			toggleButton.setSelected(!isOn);
			break;
		case R.id.flash_back_layout:
			finish();
			break;
		default:
			break;
		}
	}

	private void turnOnFlash() {
		if (!checkCamera()) {
			return;
		}
		try {
			cameraParams = camera.getParameters();
			cameraParams.setFlashMode(Parameters.FLASH_MODE_TORCH);
			// A SurfaceTexture with texture name 0 serves as the preview target, since no view on
			// this screen shows the preview.
			camera.setPreviewTexture(new SurfaceTexture(0));
			camera.setParameters(cameraParams);
		} catch (Exception e) {
			// setParameters throws RuntimeException on a camera without torch mode.
			e.printStackTrace();
		}
	}

	private void turnOffFlash() {
		if (!checkCamera())
			return;
		try {
			cameraParams = camera.getParameters();
			cameraParams.setFlashMode(Parameters.FLASH_MODE_OFF);
			camera.setParameters(cameraParams);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.info("FlashLightActivity", "CloseLightOff() " + e.getMessage());
		}
	}

	private boolean checkCamera() {
		boolean isCameraEnabled = false;
		// Both a non-null camera and the system camera feature are required; either one missing
		// gives false and a toast.
		if (camera != null && hasCameraFeature()) {
			isCameraEnabled = true;
		} else {
			Toast.makeText(this, R.string.text_tip_lack_camera_failt,
					Toast.LENGTH_SHORT).show();
		}
		return isCameraEnabled;
	}

}
