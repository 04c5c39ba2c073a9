package com.mivatro.recordvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.os.Environment;
import android.view.ViewGroup;

import cn.shikuang.vlog.R;

import com.mivatro.recordvideo.listener.ResizeEvent;
import com.mivatro.recordvideo.utils.Utils;
import com.mivatro.recordvideo.view.VideoRecordView;

import java.io.File;
import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/**
 * VideoRecordView's jobs, run in its host MainActivity with the stand-in recorder.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void countsDownThenRecordsToTheVideoFolderWithCover() throws Exception {
        String[] done = new String[1];
        int[] duration = new int[1];
        activity.videoRecordView.setCompleteListener(new VideoRecordView.OnFinishListener() {
            @Override
            public void onComplete(String outputPath, int ms, int ratioMode) {
                done[0] = outputPath;
                duration[0] = ms;
            }
        });
        click(R.id.tv_record);
        assertTrue(activity.videoRecordView.isCountDown());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertTrue(activity.videoRecordView.isRecording());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));

        click(R.id.tv_record);
        for (int i = 0; i < 100 && done[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertNotNull(done[0]);
        assertEquals(Utils.videoDir(activity), new File(done[0]).getParent());
        assertTrue(new File(done[0]).exists());
        assertTrue(new File(done[0].replace(".mp4", ".png")).exists());
        assertTrue(String.valueOf(duration[0]), duration[0] >= 4000);
    }

    @Test
    public void switchesCameraAndFlash() {
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        click(R.id.tv_switch_camera);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(0, VideoRecordView.CAMERAID);

        click(R.id.tv_flash);
        // The flash of the back camera is kept on as a torch.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Camera.open(0).getParameters().getFlashMode());
        click(R.id.tv_flash);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, Camera.open(0).getParameters().getFlashMode());
    }

    public static class ResizeSubscriber {
        ViewGroup.LayoutParams params;

        @Subscribe
        public void onResize(ResizeEvent event) {
            params = event.layoutParams;
        }
    }

    @Test
    public void aspectRatioResizesThePreview() {
        ResizeSubscriber subscriber = new ResizeSubscriber();
        EventBus.getDefault().register(subscriber);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        click(R.id.tv_ratio);
        assertEquals(width * 4 / 3, subscriber.params.height);
        click(R.id.tv_ratio);
        assertEquals(width, subscriber.params.height);
        click(R.id.tv_ratio);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, subscriber.params.height);
        EventBus.getDefault().unregister(subscriber);
    }
}
