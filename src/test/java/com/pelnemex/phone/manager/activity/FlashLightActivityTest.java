/*
 * Exercises the flashlight screen's torch handling when a camera is present, when the camera
 * refuses torch mode, and when there is no camera. The test switches the FEATURE_CAMERA system
 * feature before building the screen, because the screen decides at setup whether a camera exists.
 * The torch state is read from the screen's private camera field through reflection.
 */
package com.pelnemex.phone.manager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.pelnemex.phone.manager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FlashLightActivityTest {

    @Test
    public void torchIsOnAtOpenAndTheToggleTurnsItOff() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        FlashLightActivity torch = Robolectric.buildActivity(FlashLightActivity.class).setup().get();
        // The camera field is private, so reflection is the only way to reach the Camera the
        // screen opened and check its flash mode.
        java.lang.reflect.Field field = FlashLightActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(torch);
        // Opening the screen alone must have set the torch on.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());

        torch.findViewById(R.id.toggle_button).performClick();
        // The toggle turns the flash off and also clears the button's selected state.
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertFalse(torch.findViewById(R.id.toggle_button).isSelected());
    }

    /** A camera that, like many front or low-end cameras, refuses the torch flash mode. */
    @Implements(Camera.class)
    public static class TorchlessCamera extends ShadowCamera {
        /**
         * Throws only when the requested flash mode is torch; any other mode is passed on to
         * ShadowCamera, so turning the flash off still works.
         */
        @Implementation
        protected void setParameters(Camera.Parameters params) {
            if (Camera.Parameters.FLASH_MODE_TORCH.equals(params.getFlashMode())) {
                throw new RuntimeException("setParameters failed");
            }
            super.setParameters(params);
        }
    }

    @Test
    @Config(shadows = TorchlessCamera.class)
    public void aCameraWithoutTorchModeDoesNotCloseTheScreen() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        FlashLightActivity torch = Robolectric.buildActivity(FlashLightActivity.class).setup().get();
        // The exception from setParameters must not finish the screen.
        assertFalse(torch.isFinishing());
        torch.findViewById(R.id.toggle_button).performClick();
        // With the torch refused, the toggle must stay unselected after a click.
        assertFalse(torch.findViewById(R.id.toggle_button).isSelected());
    }

    @Test
    public void withoutACameraTheScreenSaysSo() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        FlashLightActivity torch = Robolectric.buildActivity(FlashLightActivity.class).setup().get();
        // Without the camera feature the screen only tells the user, through a toast, that there
        // is no camera.
        assertEquals(torch.getString(R.string.text_tip_lack_camera_failt), ShadowToast.getTextOfLatestToast());
    }
}
