/*
 * One test of the recorder's exposure slider at full travel. A single front camera is registered
 * at id 0. A recorder is created, initialized and given a camera preview, and then a range of -12
 * to 12 is written into the camera's parameters. Setting the slider to 100 must reach exactly the
 * maximum, 12, even though 100 over 24 steps is not whole. The recorder is destroyed at the end.
 */
package com.ksyun.ts.shortvideo.thumbnail;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.hardware.Camera;

import com.ksyun.ts.shortvideo.kit.IKSVSShortVideoRecording;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShortVideoRecorderTest {

    @Test
    public void theFullExposureSliderGivesTheCamerasMaximum() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The only camera, so the preview opens this one.
        ShadowCamera.addCameraInfo(0, info);
        IKSVSShortVideoRecording recorder = ShortVideoRecorder.create(RuntimeEnvironment.getApplication());
        recorder.onInit();
        recorder.startCameraPreview();
        // 24 steps do not divide 100 evenly.
        Camera.Parameters parameters = recorder.getCameraCapture().getCameraParameters();
        parameters.set("min-exposure-compensation", -12);
        parameters.set("max-exposure-compensation", 12);
        recorder.getCameraCapture().setCameraParameters(parameters);
        recorder.setExposureCompensation(100);
        // The full slider must give 12, the top of the range, and not a value one step short.
        assertEquals(12, recorder.getCameraCapture().getCameraParameters().getExposureCompensation());
        recorder.onDestroy();
    }
}
