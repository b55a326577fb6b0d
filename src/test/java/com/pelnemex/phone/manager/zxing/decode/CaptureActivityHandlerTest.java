/*
 * Checks that the scanner's decode handler finds a QR code placed in the middle of a 640 by 480
 * frame with one luminance byte per pixel. The test draws the code's dark modules as 0 bytes on an
 * all-255 background and passes the frame to decode. It then lets the main looper run and reads
 * the decoded text from the static ScanState.lastResult, which it resets afterwards.
 */
package com.pelnemex.phone.manager.zxing.decode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelnemex.phone.manager.util.ScanState;
import com.pelnemex.phone.manager.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityHandlerTest {

    @Test
    public void aCodeInTheMiddleOfALandscapeFrameIsDecoded() throws Exception {
        // Robolectric's MediaPlayer shadow needs media info for each data source it is given;
        // answering every source with an empty one keeps the activity's setup from failing if it
        // prepares a sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        int width = 640, height = 480;
        BitMatrix code = new QRCodeWriter().encode("http://127.0.0.1/scan", BarcodeFormat.QR_CODE, 200, 200);
        byte[] frame = new byte[width * height];
        java.util.Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                if (code.get(x, y)) {
                    // The 200 by 200 code is centred: 220 = (640 - 200) / 2 and 140 = (480 - 200)
                    // / 2, so module (0, 0) lands at index 140 * 640 + 220 = 89820.
                    frame[(140 + y) * width + 220 + x] = 0;
                }
            }
        }
        CaptureActivityHandler handler = new CaptureActivityHandler(scanner, null, null);
        handler.decode(frame, width, height);
        shadowOf(Looper.getMainLooper()).idle();
        handler.quit();

        assertEquals("http://127.0.0.1/scan", ScanState.lastResult.getText());
        // The field is static and shared with other tests, so it is cleared here.
        ScanState.lastResult = null;
    }
}
