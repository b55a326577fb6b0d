/*
 * Lays out the scanner at a fixed 393 by 851 dp size and checks three things: the preview and
 * viewfinder fill the content area, the stacking order is preview, viewfinder, torch row, and the
 * torch row is fully on screen. Clicks on the torch row and then its image must toggle the label
 * text. The camera is opened on the preview's holder and closed at the end on the single
 * CameraManager.get() instance. A second test pins the numeric resource ids used as literals
 * against R.
 */
package com.pelnemex.phone.manager.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnemex.phone.manager.R;
import com.pelnemex.phone.manager.zxing.camera.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    @Test
    @Config(qualifiers = "w393dp-h851dp")
    public void previewFillsTheScreenUnderTheViewfinderAndTheTorchRowSwitchesTheLight() throws Exception {
        // the test media player needs to know the beep's data source
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        CameraManager.get().openCamera(((SurfaceView) scanner.findViewById(R.id.preview_view)).getHolder());
        TextView label = scanner.findViewById(R.id.qrhome_flash_label);
        View content = scanner.findViewById(android.R.id.content);
        View preview = scanner.findViewById(R.id.preview_view);
        View viewfinder = scanner.findViewById(R.id.viewfinder_view);
        View torch = scanner.findViewById(R.id.qrhome_flash_layout);
        assertTrue(content.getHeight() > 0);
        // The preview matches the content size in both directions; the viewfinder is checked for
        // height only.
        assertEquals(content.getHeight(), preview.getHeight());
        assertEquals(content.getWidth(), preview.getWidth());
        assertEquals(content.getHeight(), viewfinder.getHeight());
        ViewGroup frame = (ViewGroup) preview.getParent();
        // Later children draw over earlier ones, so the torch row lies above the viewfinder, which
        // lies above the preview.
        assertTrue(frame.indexOfChild(preview) < frame.indexOfChild(viewfinder));
        assertTrue(frame.indexOfChild(viewfinder) < frame.indexOfChild(torch));
        Rect shown = new Rect();
        // A visible rect as tall as the view means no part of the torch row is clipped.
        assertTrue(torch.getGlobalVisibleRect(shown) && shown.height() == torch.getHeight());

        scanner.findViewById(R.id.qrhome_flash_layout).performClick();
        // After the first click the label offers to turn the light off; the second click, on the
        // image inside the row, must bring back the turn-on label.
        assertEquals(scanner.getString(R.string.action_light_off), label.getText().toString());
        scanner.findViewById(R.id.qrhome_flash_img).performClick();
        assertEquals(scanner.getString(R.string.action_light_on), label.getText().toString());
        // Closes the shared camera so it is not left open for later tests.
        CameraManager.get().closeCamera();
    }

    @Test
    public void theNumericIdsInTheCodeAreThePinnedResources() {
        // Each literal is compared with the generated id or resource, so renumbered resources fail
        // here instead of leaving the literal pointing elsewhere.
        assertEquals(R.id.return_scan_result, 2131361802); // CaptureActivity's result code
        assertEquals("16sp", RuntimeEnvironment.getApplication().getString(2131230811)); // ViewfinderView's hint size
        assertEquals(R.color.menu_popw_bg, 2131296330); // InternalStorageActivity's path popup
    }
}
