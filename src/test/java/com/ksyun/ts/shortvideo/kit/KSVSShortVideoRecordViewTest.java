/*
 * Tests of the recording view with shadow cameras. A shared listener records info statuses and
 * error codes, plus progress as "percent total" and any recorded video path a bundle carries.
 * setUp grants camera and audio permission and registers a back camera at id 0 and a front one at
 * id 1. It then builds the view, sets the listener and resumes the preview. One test swaps
 * RxJava's computation scheduler for a TestScheduler so the countdown only moves when ticked.
 * tearDown resets the RxJava plugins afterwards, so the swap cannot reach other tests.
 */
package com.ksyun.ts.shortvideo.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KSVSShortVideoRecordViewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private final List<String> progress = new ArrayList<>();
    private final List<String> paths = new ArrayList<>();
    private final IKSVSShortVideoListener listener = new IKSVSShortVideoListener() {
        @Override
        public void onInfo(String type, Bundle data) {
            events.add("info " + data.getInt(KSVS_LISTENER_BUNDLE_STATUS_INT));
            // Only some info bundles carry a path; the first one collected is checked to name a
            // real file.
            if (data.containsKey("record_info_record_video_path")) paths.add(data.getString("record_info_record_video_path"));
        }

        @Override
        public void onError(String type, int code, Bundle data) {
            events.add("error " + code);
        }

        @Override
        public void onProgress(String type, int mediaPercent, int total) {
            progress.add(mediaPercent + " " + total);
        }
    };
    private Activity activity;
    private KSVSShortVideoRecordView view;

    /**
     * Registers a shadow camera with the given facing, so the view can open it by id.
     */
    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    @Before
    public void setUp() {
        // Granted before the view exists; the last test shows what a view built without them
        // reports.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new KSVSShortVideoRecordView(activity);
        view.setIKSVSShortVideoListener(listener);
        view.resumePreview();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void recordsPiecesDeletesTheLastAndComposesTheRest() throws InterruptedException {
        IKSVSShortVideoRecording recording = view.getVideoRecording();
        for (int i = 0; i < 2; i++) {
            // Each piece is named by the wall clock's millisecond, as no user starts two in one.
            Thread.sleep(2);
            view.start();
            // Idling after each call runs the posted callbacks, giving info 10000 on start and
            // 10001 on stop.
            shadowOf(Looper.getMainLooper()).idle();
            view.stop();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, recording.getRecordedFilesCount());
        view.deleteLastRecordFile();
        // deleteLastRecordFile removes one piece and leaves the other.
        assertEquals(1, recording.getRecordedFilesCount());
        view.compose();
        shadowOf(Looper.getMainLooper()).idle();
        // Two start/stop pairs, then compose reports 10002; the deleted piece causes no event.
        assertEquals("[info 10000, info 10001, info 10000, info 10001, info 10002]", events.toString());
        assertTrue(new File(paths.get(0)).isFile());

        // The front camera is open; its settings and the volumes reach the kit.
        Camera.Parameters parameters = recording.getCameraCapture().getCameraParameters();
        parameters.set("min-exposure-compensation", -6);
        parameters.set("max-exposure-compensation", 6);
        parameters.set("flash-mode-values", "off,torch");
        // The exposure range -6..6 and the flash modes are written into the shadow camera so the
        // recording reads them back.
        recording.getCameraCapture().setCameraParameters(parameters);
        recording.setExposureCompensation(100);
        // Slider value 100 sets the camera's maximum, 6.
        assertEquals(6, recording.getCameraCapture().getCameraParameters().getExposureCompensation());
        // Reading back gives 96, not 100: the range -6..6 has 12 steps, and 96 is 12 steps of 8
        // each, the largest whole multiple of 12 not above 100.
        assertEquals(96, recording.getExposureCompensation());
        recording.setFlash(true);
        // Turning the flash on selects "torch" from the supported modes.
        assertEquals("torch", recording.getCameraCapture().getCameraParameters().getFlashMode());
        recording.setVoiceVolume(0.5f);
        assertEquals(0.5f, recording.getVoiceVolume(), 0);
        assertTrue(recording.switchCamera());
        // The first switch, to the back camera, succeeds; an immediate second one returns false.
        assertFalse(recording.switchCamera());
    }

    @Test
    public void aTimedStartCountsDownOnceAndStopCancelsIt() {
        TestScheduler clock = new TestScheduler();
        // Every computation-scheduler timer now runs on this clock, which only advances when tick
        // is called.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        view.setTimingRecord(3);
        view.start();
        // A second start during the countdown does not begin another one; progress shows a single
        // sequence.
        view.start();
        tick(clock, 4);
        // Four ticks of a 3-second timer give three progress reports counting 2, 1, 0, and then
        // recording starts with info 10000.
        assertEquals("[2 2, 2 1, 2 0]", progress.toString());
        assertEquals("[info 10000]", events.toString());

        // Stop ends the recording (10001), and the next start begins a fresh countdown.
        view.stop();
        view.start();
        tick(clock, 1);
        view.stop();
        // After the stop, three more ticks add no progress and no new start info, so the stop
        // cancelled the countdown.
        tick(clock, 3);
        assertEquals("[2 2, 2 1, 2 0, 2 2]", progress.toString());
        assertEquals("[info 10000, info 10001]", events.toString());
    }

    @Test
    public void tapsFocusAndOnlyAnUpwardSlideSetsTheExposure() {
        // Without a focus hint a tap has nothing to show.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // No progress and no focus view follow this tap.
        touch(MotionEvent.ACTION_UP, 100, 100);
        view.setFocusingBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // Once a focus bitmap is set and touch gestures are on, a tap shows the focus hint.
        view.setTouchGesture(true);
        // A drag 30 px sideways with a little jitter is no slide: its end focuses.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // Moving 30 px across and 2 px down counts as no slide.
        touch(MotionEvent.ACTION_MOVE, 130, 102);
        touch(MotionEvent.ACTION_UP, 130, 102);
        // The focus hint, the last child, is visible after the sideways drag.
        assertEquals(View.VISIBLE, view.getChildAt(view.getChildCount() - 1).getVisibility());
        // No exposure change was reported for the sideways drag.
        assertTrue(progress.isEmpty());

        touch(MotionEvent.ACTION_DOWN, 100, 300);
        // A 200 px upward move reports one exposure change even before the finger lifts.
        touch(MotionEvent.ACTION_MOVE, 100, 100);
        assertEquals(1, progress.size());
    }

    @Test
    public void belowApi23AMissingPermissionIsReportedOnceAListenerIsSet() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Clears anything recorded during setUp, so only this view's report is counted.
        events.clear();
        int sdk = Build.VERSION.SDK_INT;
        // SDK 22 takes the path for devices below API 23. The real value is restored in finally,
        // so other tests never see the fake one.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            KSVSShortVideoRecordView unpermitted = new KSVSShortVideoRecordView(activity);
            unpermitted.setIKSVSShortVideoListener(listener);
            unpermitted.resumePreview();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The missing permission arrives once as error -10000.
        assertEquals("[error -10000]", events.toString());
    }

    private static void tick(TestScheduler clock, int seconds) {
        for (int i = 0; i < seconds; i++) {
            // One-second steps with an idle after each, so posted results run between ticks in
            // time order.
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void touch(int action, float x, float y) {
        // Sent straight to the view in its own coordinates, not through a window.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }
}
