/*
 * Tests the tools grid. The first test follows the scan tile to CaptureActivity and fakes the
 * scanner's return through both ScanState.lastResult and the result intent. It checks that the
 * scanned address is opened with ACTION_VIEW and that the static lastResult is cleared. The second
 * test clicks each tile in turn and matches the started screen against the class at the same index
 * of a parallel array.
 */
package com.pelnemex.phone.manager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phone.manager.util.ScanState;
import com.pelnemex.phone.manager.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ToolsActivityTest {

    @Test
    public void scannedAddressFromTheScannerOpensInTheBrowser() {
        ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class).setup().get();
        tools.findViewById(R.id.scan_layout).performClick();
        // The scanner is started for a result, so it is read from the for-result queue and not
        // from getNextStartedActivity.
        ShadowActivity.IntentForResult scan = shadowOf(tools).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

        // what the scanner leaves behind for its caller
        ScanState.lastResult = new Result("http://example.org/page", null, null, BarcodeFormat.QR_CODE);
        // Delivers the result as if CaptureActivity had returned: the request's intent, result
        // code R.id.return_scan_result and the address under the result extra.
        shadowOf(tools).receiveResult(scan.intent, R.id.return_scan_result, new Intent().putExtra("result", "http://example.org/page"));

        Intent view = shadowOf(tools).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.org/page", view.getDataString());
        // The activity must clear the static after using it, so a later return does not act on an
        // old scan.
        assertNull(ScanState.lastResult);
    }

    @Test
    public void tilesOpenTheToolScreens() {
        ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class).setup().get();
        // tiles and screens are paired by index, so both arrays must keep the same length and
        // order.
        int[] tiles = {R.id.flashlight_layout, R.id.file_layout, R.id.hotspot_layout, R.id.app_layout};
        Class<?>[] screens = {FlashLightActivity.class, FileManagerActivity.class, PersonApActivity.class, ManageAppActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            tools.findViewById(tiles[i]).performClick();
            // Each click must queue exactly one start; a tile that started two activities would
            // shift every later check by one.
            assertEquals(screens[i].getName(), shadowOf(tools).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
