package com.pelnemex.phone.manager.zxing.decode;

import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;
import com.pelnemex.phone.manager.zxing.activity.CaptureActivity;
import com.pelnemex.phone.manager.zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Runs the scan: starts the preview, decodes whole preview frames on a worker thread, and hands
 * the first result to CaptureActivity.handleDecode; frames that do not decode ask for the next one.
 */
public class CaptureActivityHandler extends Handler {
	static final int DECODE = 1;
	static final int DECODE_SUCCEEDED = 2;
	static final int DECODE_FAILED = 3;
	static final int FOUND_POINT = 4;

	private final CaptureActivity activity;
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	private final MultiFormatReader reader = new MultiFormatReader();
	private boolean running;

	public CaptureActivityHandler(CaptureActivity activity, Vector decodeFormats, String characterSet) {
		super(Looper.getMainLooper());
		this.activity = activity;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats == null || decodeFormats.isEmpty()
				? java.util.EnumSet.of(BarcodeFormat.QR_CODE) : decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ResultPointCallback() {
			@Override
			public void foundPossibleResultPoint(ResultPoint point) {
				obtainMessage(FOUND_POINT, point).sendToTarget();
			}
		});
		reader.setHints(hints);
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == DECODE) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				}
			}
		};
		running = true;
		CameraManager.get().startPreview();
		requestFrame();
	}

	private void requestFrame() {
		CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
		activity.drawViewfinder();
	}

	/** Decodes one frame of the given size; runs on the decode thread. */
	void decode(byte[] data, int width, int height) {
		// The whole frame: the viewfinder's rectangle is in screen coordinates, while the camera
		// delivers unrotated landscape frames, so cropping to it would cut off a centred code.
		Rect crop = new Rect(0, 0, width, height);
		Result result = null;
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
					crop.left, crop.top, crop.width(), crop.height(), false);
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// no code in this frame
		} catch (IllegalArgumentException e) {
			// the frame is smaller than the crop
		} finally {
			reader.reset();
		}
		obtainMessage(result != null ? DECODE_SUCCEEDED : DECODE_FAILED, result).sendToTarget();
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case DECODE_SUCCEEDED:
			running = false;
			activity.handleDecode((Result) msg.obj, null);
			break;
		case DECODE_FAILED:
			if (running) {
				requestFrame();
			}
			break;
		case FOUND_POINT:
			activity.getViewfinderView().addPossibleResultPoint((ResultPoint) msg.obj);
			break;
		}
	}

	public void quit() {
		running = false;
		CameraManager.get().stopPreview();
		decodeThread.quit();
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}
}
