package com.pelnemex.phone.manager.zxing.decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phone.manager.util.ScanState;
import com.pelnemex.phone.manager.zxing.activity.CaptureActivity;
import com.pelnemex.phone.manager.zxing.camera.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityHandlerTest {

    /** A camera preview frame (its Y plane) with the QR code of text drawn in the viewfinder frame. */
    private static byte[] frameWithCode(String text, int width, int height, Rect frame) throws Exception {
        byte[] yuv = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(yuv, (byte) 0xFF);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, frame.width(), frame.height());
        for (int y = 0; y < frame.height(); y++) {
            for (int x = 0; x < frame.width(); x++) {
                if (code.get(x, y)) {
                    yuv[(frame.top + y) * width + frame.left + x] = 0;
                }
            }
        }
        return yuv;
    }

    @Test
    public void decodedFrameReturnsTheTextWithTheScanResultCode() throws Exception {
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).create().get();
        CaptureActivityHandler handler = new CaptureActivityHandler(activity, null, null);
        android.util.DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        Rect frame = CameraManager.get().getFramingRect();

        handler.decode(frameWithCode("hello scanner", dm.widthPixels, dm.heightPixels, frame), dm.widthPixels, dm.heightPixels);
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(R.id.return_scan_result, shadow.getResultCode());
        assertEquals(2131361802, shadow.getResultCode());
        assertEquals("hello scanner", shadow.getResultIntent().getStringExtra("result"));
        assertEquals("hello scanner", ScanState.lastResult.getText());
        handler.quit();
    }

    @Test
    public void frameWithoutCodeKeepsScanning() throws Exception {
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).create().get();
        CaptureActivityHandler handler = new CaptureActivityHandler(activity, null, null);
        handler.decode(new byte[320 * 480 * 3 / 2], 320, 480);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!activity.isFinishing());
        handler.quit();
    }
}
