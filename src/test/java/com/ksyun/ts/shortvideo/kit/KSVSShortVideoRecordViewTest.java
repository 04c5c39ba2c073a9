package com.ksyun.ts.shortvideo.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KSVSShortVideoRecordViewTest {

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    @Test
    public void recordsPiecesDeletesTheLastAndComposesTheRest() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        final List<String> events = new ArrayList<>();
        final List<String> paths = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KSVSShortVideoRecordView view = new KSVSShortVideoRecordView(activity);
        view.setIKSVSShortVideoListener(new IKSVSShortVideoListener() {
            @Override
            public void onInfo(String type, Bundle data) {
                events.add("info " + data.getInt(KSVS_LISTENER_BUNDLE_STATUS_INT));
                if (data.containsKey("record_info_record_video_path")) paths.add(data.getString("record_info_record_video_path"));
            }

            @Override
            public void onError(String type, int code, Bundle data) {
                events.add("error " + code);
            }

            @Override
            public void onProgress(String type, int mediaPercent, int total) {
            }
        });
        view.resumePreview();
        IKSVSShortVideoRecording recording = view.getVideoRecording();
        for (int i = 0; i < 2; i++) {
            view.start();
            shadowOf(Looper.getMainLooper()).idle();
            view.stop();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, recording.getRecordedFilesCount());
        view.deleteLastRecordFile();
        assertEquals(1, recording.getRecordedFilesCount());
        view.compose();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[info 10000, info 10001, info 10000, info 10001, info 10002]", events.toString());
        assertTrue(new File(paths.get(0)).isFile());

        // The front camera is open; its settings and the volumes reach the kit.
        Camera.Parameters parameters = recording.getCameraCapture().getCameraParameters();
        parameters.set("min-exposure-compensation", -6);
        parameters.set("max-exposure-compensation", 6);
        parameters.set("flash-mode-values", "off,torch");
        recording.getCameraCapture().setCameraParameters(parameters);
        recording.setExposureCompensation(100);
        assertEquals(6, recording.getCameraCapture().getCameraParameters().getExposureCompensation());
        assertEquals(96, recording.getExposureCompensation());
        recording.setFlash(true);
        assertEquals("torch", recording.getCameraCapture().getCameraParameters().getFlashMode());
        recording.setVoiceVolume(0.5f);
        assertEquals(0.5f, recording.getVoiceVolume(), 0);
        assertTrue(recording.switchCamera());
        assertFalse(recording.switchCamera());
    }
}
