/*
 * Drives MainActivity under Robolectric and checks the recording view it hosts. Each test gets an
 * activity built after setUp has granted permissions, mounted storage with free space and
 * registered two cameras. Clicks go through click, which idles the main looper so posted work has
 * run before the assertions. recordClip moves the looper clock through the countdown and about 4 s
 * of recording, then polls until LitePal holds one more VideoModel row. Tests then read started
 * intents with getNextStartedActivity, which removes each intent it returns.
 */
package com.mivatro.recordvideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import cn.shikuang.vlog.R;

import com.mivatro.recordvideo.listener.ResizeEvent;
import com.mivatro.recordvideo.model.VideoModel;
import com.mivatro.recordvideo.utils.Utils;
import com.mivatro.recordvideo.view.VideoRecordView;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.litepal.LitePal;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/**
 * VideoRecordView's jobs, run in its host MainActivity with the stand-in recorder.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Grants camera, audio and storage permissions before the activity is built, so none is
        // missing when it opens the camera and writes videos.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecordActivityTest.useDcimOnExternalStorage();
        // Registers 100000 blocks, all free and available, for the external storage;
        // RecordActivityTest shows that with no registered stats, recording is refused for lack of
        // space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
        // Gives each camera a facing equal to its id: id 0 is CAMERA_FACING_BACK (0) and id 1 is
        // CAMERA_FACING_FRONT (1), so switchesCameraAndFlash expects camera 1 to be open first.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        activity = controller.get();
    }

    /**
     * Runs everything due on the main looper after the click, so handlers posted by the click have
     * run before the caller asserts.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Records a clip of about 4 s after the countdown and waits until the host has saved its row
     * (the host starts the player right after saving).
     */
    private void recordClip() throws InterruptedException {
        // Row count before recording; the wait loop below stops as soon as this count changes.
        int before = LitePal.findAll(VideoModel.class).size();
        click(R.id.tv_record);
        assertTrue(activity.videoRecordView.isCountDown());
        // 3500 ms covers the 3-2-1 countdown with room to spare, so recording has begun when the
        // next assertion runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertTrue(activity.videoRecordView.isRecording());
        // Moving the looper clock on 4 s gives the clip the length that
        // eachClipIsSavedAndPlayedThenTheNextCanBeRecorded checks with getDuration() >= 4000.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        click(R.id.tv_record);
        // Saving can finish off the main thread, so each pass sleeps 10 ms of real time and then
        // moves the looper on 500 ms. After 100 passes the loop gives up without failing, and the
        // caller's assertions report the problem instead.
        for (int i = 0; i < 100 && LitePal.findAll(VideoModel.class).size() == before; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    @Test
    public void eachClipIsSavedAndPlayedThenTheNextCanBeRecorded() throws Exception {
        for (int clip = 1; clip <= 2; clip++) {
            recordClip();
            // getNextStartedActivity removes the intent it returns, so on the second pass only the
            // player started for the second clip is left.
            Intent play = shadowOf(activity).getNextStartedActivity();
            assertNotNull(play);
            assertEquals(Intent.ACTION_VIEW, play.getAction());
            List<VideoModel> saved = LitePal.findAll(VideoModel.class);
            assertEquals(clip, saved.size());
            // Rows are expected in insertion order: clip n sits at index n - 1.
            String path = saved.get(clip - 1).getVideoPath();
            assertEquals(Utils.videoDir(activity), new File(path).getParent());
            assertTrue(new File(path).exists());
            // The cover is a PNG beside the video with the same base name.
            assertTrue(new File(path.replace(".mp4", ".png")).exists());
            assertTrue(String.valueOf(saved.get(clip - 1).getDuration()), saved.get(clip - 1).getDuration() >= 4000);
            // The user comes back from the player.
            controller.pause().resume();
        }
    }

    @Test
    public void leavingTheScreenHandsEachClipOnOnce() throws Exception {
        // Leaving the screen before anything is recorded must not create a row.
        controller.pause().stop();
        ShadowLooper.idleMainLooper();
        assertEquals(0, LitePal.findAll(VideoModel.class).size());
        controller.restart().resume();

        recordClip();
        // The player covers the screen, the user comes back and then leaves again.
        controller.pause().stop();
        controller.restart().resume();
        controller.pause().stop();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        int plays = 0;
        // Drains every started intent and counts only ACTION_VIEW ones, so a second player started
        // by the later stop or resume would make plays 2.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            plays += Intent.ACTION_VIEW.equals(next.getAction()) ? 1 : 0;
        }
        assertEquals(1, LitePal.findAll(VideoModel.class).size());
        assertEquals(1, plays);
    }

    @Test
    public void topBarStaysAtTheTopAndSettingsAndWorksOpen() {
        View eye = activity.findViewById(R.id.iv_eye_tcq);
        int[] at = new int[2];
        eye.getLocationInWindow(at);
        // Converts 48 dp to pixels with the display density; the bottom edge of the eye icon, in
        // window coordinates, has to lie inside that top band.
        assertTrue(at[1] + eye.getHeight() <= 48 * activity.getResources().getDisplayMetrics().density);

        click(R.id.tv_setting);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        click(R.id.iv_menu);
        assertEquals(WorksActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void coverFlipTurnsTheFrameBothWays() {
        // Robolectric's bitmaps keep the matrix they were drawn with, not the turned pixels.
        float[] corner = {1, 1};
        // A scale of -1 on both axes maps the corner (1, 1) to (-1, -1); a flip on one axis only
        // would leave one coordinate at 1.
        shadowOf(Utils.horverImage(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), true, true))
                .getCreatedFromMatrix().mapPoints(corner);
        assertArrayEquals(new float[]{-1, -1}, corner, 0f);
    }

    @Test
    public void switchesCameraAndFlash() {
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        click(R.id.tv_switch_camera);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // The static VideoRecordView.CAMERAID follows the switch, so it keeps the back camera's id
        // after the view's work is done.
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
        // Each click steps to the next ratio. With screen width w, 4:3 gives w * 4 / 3 (for w =
        // 320 that is 426 in integer math), then 1:1 gives w, and then MATCH_PARENT fills the
        // screen.
        assertEquals(width * 4 / 3, subscriber.params.height);
        click(R.id.tv_ratio);
        assertEquals(width, subscriber.params.height);
        click(R.id.tv_ratio);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, subscriber.params.height);
        // The default bus outlives the test, so the subscriber is removed to keep it from
        // receiving later tests' events.
        EventBus.getDefault().unregister(subscriber);
    }
}
