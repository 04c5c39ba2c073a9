/*
 * Drives RecordActivity under Robolectric through the agreement, the countdown, recording and
 * saving, the settings dialog, grid lines, the teleprompter, rotation and the Bluetooth remote
 * button. setUp resets state that would otherwise carry over between tests, namely the
 * preferences, the static camera id and FileProvider's cached roots, and it registers a back and a
 * front camera. Each test then calls start, sometimes after freeSpace or Bluetooth setup. Values
 * that reach the recording kit are read by reflection from the private mKSYRecordKit and its
 * KSYStreamer fields. Timed steps are driven by moving the main looper's clock forward.
 */
package com.mivatro.recordvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.shikuang.vlog.R;

import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.blankj.utilcode.util.SPUtils;
import com.ksyun.media.shortvideo.kit.KSYRecordKit;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.mivatro.recordvideo.model.VideoModel;
import com.mivatro.recordvideo.pages.AboutUsActivity;
import com.mivatro.recordvideo.pages.FeedbackActivity;
import com.mivatro.recordvideo.pages.PartListActivity;
import com.mivatro.recordvideo.pages.SettingActivity;
import com.mivatro.recordvideo.utils.Utils;
import com.mivatro.recordvideo.view.AlivcCountDownView;
import com.mivatro.recordvideo.view.CameraType;
import com.mivatro.recordvideo.view.ControlView;
import com.mivatro.recordvideo.view.FlashType;
import com.mivatro.recordvideo.view.MarqueeView;
import com.mivatro.recordvideo.view.ScrollTextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {
    private ActivityController<RecordActivity> controller;
    private RecordActivity activity;

    @Before
    public void setUp() {
        // SPUtils keeps the preferences object of the first test's app: every test starts empty.
        SPUtils.getInstance().clear();
        // With the agreement already stored, start goes straight to the recording screen;
        // firstStartShowsTheAgreementUntilAgreed removes it to see the agreement.
        SPUtils.getInstance().put("agreement", true);
        // CAMERAID is static and the camera-switch test sets it to BACK, so each test starts again
        // on the front camera.
        RecordActivity.CAMERAID = CameraType.FRONT;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH_CONNECT);
        useDcimOnExternalStorage();
        // The back camera is id 0 and the front camera id 1; the 1080P profile in
        // savedBitrateResolutionAndFrameRateReachTheKit is registered for id 1.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsBluetoothScoAvailableOffCall(true);
    }

    /** Mounts the external storage with DCIM in it, so the player can be handed the videos. */
    static void useDcimOnExternalStorage() {
        // Marks the storage mounted so the app can write videos to it and hand them to the player.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // As on a device, DCIM is a folder of the external storage.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        // FileProvider keeps the roots of the first test's storage folder.
        try {
            // sCache is a private static map; clearing it makes FileProvider read its roots again
            // against this test's storage folder. If the field is missing, the AssertionError
            // fails the test instead of letting it run on stale roots.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void tearDown() {
        // The default EventBus is a process-wide singleton, so an activity still registered would
        // keep receiving events posted by later tests.
        if (activity != null && EventBus.getDefault().isRegistered(activity)) {
            EventBus.getDefault().unregister(activity);
        }
        // Runs the rest of the lifecycle so the camera and recording kit of this test's activity
        // are released before the next test builds another.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void start() {
        // setup() goes through create, start, postCreate and resume, and visible() attaches the
        // window, so views have a size before idle runs pending work.
        controller = Robolectric.buildActivity(RecordActivity.class).setup().visible();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void freeSpace() {
        // Registers 100000 blocks, all free and available, for the external storage; tests that
        // record call this before start, and recordIsRefusedWithoutFreeSpace leaves it out.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    private KSYRecordKit kit() throws Exception {
        // The activity's recording kit is private, so it is read by reflection from this test's
        // current activity.
        Field f = RecordActivity.class.getDeclaredField("mKSYRecordKit");
        f.setAccessible(true);
        return (KSYRecordKit) f.get(activity);
    }

    private Object kitSetting(String name) throws Exception {
        // The field is declared on KSYStreamer, so this works only while the kit is a KSYStreamer;
        // callers compare the boxed value, for example an Integer against 2560 or a Float against
        // 30f.
        Field f = KSYStreamer.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(kit());
    }

    /** Lets the 3-2-1 countdown run out (the looper's clock may run a frame ahead). */
    private static void countDown() {
        // 3100 ms is the 3 s countdown plus 100 ms of slack.
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
    }

    /** Taps the record control and lets the countdown run out. */
    private void recordAfterCountdown() {
        click(R.id.tv_record);
        countDown();
    }

    /** The text of the latest ToastUtils toast, which shows it in its own view. */
    static String latestToast() {
        // Throws NullPointerException when no toast has been shown.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void firstStartShowsTheAgreementUntilAgreed() {
        // Without the stored agreement, the first screen shows the agreement content.
        SPUtils.getInstance().remove("agreement");
        start();
        // Its two links are followed in PagesTest.
        assertNotNull(activity.findViewById(R.id.tv_content));
        click(R.id.btn_agree);
        assertNull(activity.findViewById(R.id.tv_content));
        assertTrue(SPUtils.getInstance().getBoolean("agreement"));
        // After recreate, the stored flag keeps the agreement from appearing again.
        controller.recreate();
        activity = controller.get();
        assertNull(activity.findViewById(R.id.tv_content));
    }

    @Test
    public void recordCountsDownRecordsAndSavesThePlayedVideoWithItsCover() throws Exception {
        freeSpace();
        start();
        click(R.id.tv_record);
        AlivcCountDownView countDown = activity.findViewById(R.id.countdownview);
        assertEquals(View.VISIBLE, countDown.getVisibility());
        // The countdown starts at "3" and is gone once countDown has moved the clock 3100 ms.
        assertEquals("3", countDown.getText().toString());
        countDown();
        assertEquals(View.GONE, countDown.getVisibility());
        assertTrue(kit().isRecording());
        String videoPath = kit().getLastRecordedFiles();
        // The file name is chosen when recording starts, so the path can be checked before the
        // clip is stopped.
        assertTrue(videoPath, videoPath.startsWith(Utils.videoDir(activity) + "/"));
        // Registers a 4x4 frame at time 0 for this path, so a cover can be taken from the video
        // when it is saved.
        ShadowMediaMetadataRetriever.addFrame(videoPath, 0, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));

        // Two seconds of recording show as "00:02" and are stored below as a duration of 2000 ms.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("00:02", ((TextView) activity.findViewById(R.id.tv_record_time)).getText().toString());
        click(R.id.tv_record);
        assertFalse(kit().isRecording());

        Intent play = null;
        // Saving runs off the main thread: up to 500 passes of 10 ms real sleep plus a looper idle
        // wait for the player intent.
        for (int i = 0; i < 500 && play == null; i++) {
            Thread.sleep(10);
            idle();
            play = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(play);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        // The video is handed over through a content URI from FileProvider, which is why setUp
        // refreshes its cached roots.
        assertEquals("content", play.getData().getScheme());
        assertEquals("视频保存成功", latestToast());
        List<VideoModel> saved = LitePal.findAll(VideoModel.class);
        assertEquals(1, saved.size());
        assertEquals(videoPath, saved.get(0).getVideoPath());
        assertEquals(2000, saved.get(0).getDuration());
        // The row's name is the file name without ".mp4", and the cover is the same path with
        // ".png".
        assertEquals(new File(videoPath).getName().replace(".mp4", ""), saved.get(0).getName());
        assertTrue(new File(videoPath.replace(".mp4", ".png")).isFile());
    }

    @Test
    public void recordIsRefusedWithoutFreeSpace() throws Exception {
        // freeSpace is not called here, so the storage has no registered space and the recording
        // is refused after the countdown.
        start();
        recordAfterCountdown();
        assertFalse(kit().isRecording());
        assertEquals(activity.getString(R.string.alivc_music_no_free_memory), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedBitrateResolutionAndFrameRateReachTheKit() throws Exception {
        freeSpace();
        // The bitrate is stored before start, so the kit's first setting already uses it.
        CameraUtils.setBitRate(VideoQuality.LD);
        start();
        // At start the fixed rate is divided as before each recording: a quarter for LD.
        assertEquals(2560, kitSetting("mVideoKBitrate"));

        // 720P without a camcorder profile: the fixed rate, a quarter for LD.
        recordAfterCountdown();
        // 2560 kbps is a quarter of a fixed 10240 kbps: 10240 / 4 = 2560.
        assertEquals(2560, kitSetting("mVideoKBitrate"));
        // 720P portrait is 720 wide and 1280 high.
        assertEquals(720, kitSetting("mTargetWidth"));
        assertEquals(1280, kitSetting("mTargetHeight"));
        assertEquals(30f, kitSetting("mTargetFps"));
        click(R.id.tv_record);

        // 1080P takes the front camera's profile rate in kbps, halved for SD.
        CameraUtils.setResolution(4);
        CameraUtils.setBitRate(VideoQuality.SD);
        // Frame rate choice 1 reaches the kit as 25 fps.
        CameraUtils.setFrameRate(1);
        // Adds a 1080P profile for camera 1, the front camera in use, with a video bitrate of
        // 12000000 bps.
        ShadowCamcorderProfile.addProfile(1, CamcorderProfile.QUALITY_1080P, ShadowCamcorderProfile.createProfile(
                0, CamcorderProfile.QUALITY_1080P, 2, 2, 12_000_000, 30, 1920, 1080, 3, 128_000, 48_000, 2));
        recordAfterCountdown();
        // 12000000 bps is 12000 kbps, and halving it for SD gives 6000.
        assertEquals(6000, kitSetting("mVideoKBitrate"));
        assertEquals(1080, kitSetting("mTargetWidth"));
        assertEquals(1920, kitSetting("mTargetHeight"));
        assertEquals(25f, kitSetting("mTargetFps"));
        click(R.id.tv_record);

        // 480P, as the settings dialog stores it.
        CameraUtils.setResolution(1);
        recordAfterCountdown();
        assertEquals(480, kitSetting("mTargetWidth"));
        // 480 * 16 / 9 = 853 in integer math, so 480P portrait is 480 by 853.
        assertEquals(853, kitSetting("mTargetHeight"));
    }

    @Test
    public void cameraSwitchFlashAndMirror() throws Exception {
        start();
        ControlView controls = activity.findViewById(R.id.controlview);
        click(R.id.tv_flash);
        assertEquals(FlashType.ON, controls.getFlashType());
        click(R.id.tv_switch_camera);
        // The switch updates the static CAMERAID and the control view together.
        assertEquals(CameraType.BACK, RecordActivity.CAMERAID);
        assertEquals(CameraType.BACK, controls.getCameraType());
        assertFalse(kit().isFrontCamera());
        // On the back camera the flash is reset.
        assertEquals(FlashType.OFF, controls.getFlashType());

        click(R.id.tv_mirror);
        // The mirror choice reaches the kit as the front-camera mirror flag, and a text on screen
        // confirms it.
        assertEquals(true, kitSetting("mFrontCameraMirror"));
        assertTrue(hasText(activity.getWindow().getDecorView(), "录的视频和你看到的是一样的"));
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given string; a partial match
     * does not count.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aspectRatioResizesPreviewAndTarget() throws Exception {
        start();
        View preview = activity.findViewById(R.id.gl_surface);
        // 16:9 is the starting ratio: 320 * 16 / 9 = 568 in integer math.
        assertEquals(320 * 16 / 9, preview.getLayoutParams().height);
        click(R.id.tv_ratio);
        assertEquals("4:3", ((TextView) activity.findViewById(R.id.tv_ratio)).getText().toString());
        // 4:3 gives 320 * 4 / 3 = 426, and the kit's target height becomes 720 * 4 / 3 = 960.
        assertEquals(320 * 4 / 3, preview.getLayoutParams().height);
        assertEquals(960, kitSetting("mTargetHeight"));
        click(R.id.tv_ratio);
        // 1:1 makes the preview as high as it is wide, and the target height matches the 720
        // width.
        assertEquals(320, preview.getLayoutParams().height);
        assertEquals(720, kitSetting("mTargetHeight"));
    }

    @Test
    public void turningTheDeviceRotatesTheScreenAndPreview() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before start so that the activity can find it when it
        // registers for sensor events.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        start();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // Two clicks step from 16:9 through 4:3 to 1:1.
        click(R.id.tv_ratio);
        click(R.id.tv_ratio);
        // Gravity along the device's x axis: turned on its side.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{9.8f, 0f, 0f}).build());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        RuntimeEnvironment.setQualifiers("land");
        controller.configurationChange();
        idle();
        // In landscape the kit rotates its output by 90 degrees.
        assertEquals(90, kit().getRotateDegrees());
        // The new controls keep the 1:1 chosen before; the next ratio is 16:9 across the height.
        assertEquals("1:1", ((TextView) activity.findViewById(R.id.tv_ratio)).getText().toString());
        View preview = activity.findViewById(R.id.gl_surface);
        assertEquals(320, preview.getLayoutParams().width);
        click(R.id.tv_ratio);
        // The ratio now spans the width: 320 * 16 / 9 = 568, and the target turns to 1280 by 720.
        assertEquals(320 * 16 / 9, preview.getLayoutParams().width);
        assertEquals(1280, kitSetting("mTargetWidth"));
        assertEquals(720, kitSetting("mTargetHeight"));
    }

    private Dialog openSettings() {
        // Returns the dialog the settings control opened; choosing one of its pages also closes
        // it.
        click(R.id.tv_setting);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void settingsDialogSavesAndShowsChoicesAndOpensItsPages() throws Exception {
        start();
        // Only 1920x1080 and 1280x720 are offered, so 1080P can be chosen and 4K cannot.
        kit().getCameraCapture().getCameraParameters().set("video-size-values", "1920x1080,1280x720");
        Dialog dialog = openSettings();
        TextView p4k = dialog.findViewById(R.id.tv_record_resolution_4k);
        TextView p1080 = dialog.findViewById(R.id.tv_record_resolution_1080P);
        TextView p720 = dialog.findViewById(R.id.tv_record_resolution_720P);
        assertFalse(p4k.isEnabled());
        assertTrue(p1080.isEnabled());
        // 720P is the choice selected when nothing has been saved.
        assertTrue(p720.isSelected());
        p1080.performClick();
        idle();
        assertEquals(4, CameraUtils.getResolution());
        assertTrue(p1080.isSelected());
        assertFalse(p720.isSelected());
        TextView low = dialog.findViewById(R.id.tv_record_bitrate_low);
        low.performClick();
        idle();
        assertEquals(VideoQuality.LD, CameraUtils.getBitRateValue());
        assertEquals(activity.getResources().getColor(android.R.color.holo_red_light), low.getCurrentTextColor());
        dialog.findViewById(R.id.tv_record_frame_rate_25).performClick();
        idle();
        assertEquals(EnumFrameRate.F25, CameraUtils.getFrameRateValue());
        dialog.findViewById(R.id.tv_record_gridlines_open).performClick();
        idle();
        assertTrue(CameraUtils.gridLinesOpened());
        assertTrue(dialog.findViewById(R.id.tv_record_gridlines_open).isSelected());

        int[] rows = {R.id.ll_settings, R.id.ll_tcq, R.id.ll_feedback, R.id.ll_about_us};
        Class<?>[] pages = {SettingActivity.class, PartListActivity.class, FeedbackActivity.class, AboutUsActivity.class};
        // Each row closes the dialog, so it is opened again for every row, and each started intent
        // is taken off the queue before the next row.
        for (int i = 0; i < rows.length; i++) {
            dialog = openSettings();
            dialog.findViewById(rows[i]).performClick();
            idle();
            assertEquals(pages[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void settingsDialogOpensOnACameraWithoutSeparateVideoSizes() throws Exception {
        start();
        // With no separate list of video sizes, the dialog still opens and judges the resolutions
        // by preview sizes.
        assertNull(kit().getCameraCapture().getCameraParameters().getSupportedVideoSizes());
        Dialog dialog = openSettings();
        assertTrue(dialog.isShowing());
        // The preview sizes stand in: none reaches 1920.
        assertFalse(dialog.findViewById(R.id.tv_record_resolution_1080P).isEnabled());
    }

    @Test
    public void gridLinesShowWhenTurnedOnAndHideWhenTurnedOff() {
        start();
        View grid = activity.findViewById(R.id.grid_lines);
        assertEquals(View.GONE, grid.getVisibility());
        Dialog dialog = openSettings();
        dialog.findViewById(R.id.tv_record_gridlines_open).performClick();
        // The grid is updated only after the dialog is dismissed and the looper has run.
        dialog.dismiss();
        idle();
        assertEquals(View.VISIBLE, grid.getVisibility());

        dialog = openSettings();
        dialog.findViewById(R.id.tv_record_gridlines_close).performClick();
        dialog.dismiss();
        idle();
        assertEquals(View.GONE, grid.getVisibility());
        // Coming back to the screen applies the saved choice too.
        CameraUtils.setGridLinesOpened(true);
        controller.pause().resume();
        assertEquals(View.VISIBLE, grid.getVisibility());
    }

    @Test
    public void teleprompterSettingsApplyAndComeBackOnTheNextStart() throws Exception {
        start();
        click(R.id.iv_eye_tcq);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tcq_root).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_text).getVisibility());
        ((SeekBar) activity.findViewById(R.id.sb_text_size)).setProgress(10);
        ((SeekBar) activity.findViewById(R.id.sb_text_speed)).setProgress(20);
        ((SeekBar) activity.findViewById(R.id.sb_bg_alpha)).setProgress(3);
        android.support.v7.widget.RecyclerView palette = activity.findViewById(R.id.rv_color);
        // The palette item at adapter position 2 gives the red text color checked below.
        palette.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTeleprompter();

        // After recreate, the seek bars, labels, colors and visibility are expected to come back
        // from storage.
        controller.recreate();
        activity = controller.get();
        idle();
        assertEquals(10, ((SeekBar) activity.findViewById(R.id.sb_text_size)).getProgress());
        assertEquals("20", ((TextView) activity.findViewById(R.id.tv_text_speed)).getText().toString());
        assertEquals("3", ((TextView) activity.findViewById(R.id.tv_bg_alpha)).getText().toString());
        assertTeleprompter();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tcq_root).getVisibility());
    }

    private void assertTeleprompter() {
        ScrollTextView text = activity.findViewById(R.id.tv_text);
        assertEquals(26f, text.getTextSize(), 0.01f);
        assertEquals(0xffff0000, text.getCurrentTextColor());
        // 3 / 10 of full black.
        assertEquals(0x4c000000, ((ColorDrawable) text.getBackground()).getColor());
    }

    @Test
    public void newTeleprompterTextReplacesTheOldAndScrollsWhileRecording() throws Exception {
        freeSpace();
        start();
        StringBuilder lines = new StringBuilder();
        // 100 lines make the text taller than its view, so it has room to scroll.
        for (int i = 0; i < 100; i++) {
            lines.append("第").append(i).append("行\n");
        }
        // Posting the event replaces the teleprompter text on screen and in storage.
        EventBus.getDefault().post(new RecordActivity.Event(lines.toString()));
        ScrollTextView text = activity.findViewById(R.id.tv_text);
        assertEquals(lines.toString(), text.getRealTxt());
        assertEquals(lines.toString(), Utils.getTiciqiContent());
        click(R.id.iv_eye_tcq);
        recordAfterCountdown();
        // Scrolling starts only once recording runs; up to 500 passes of 10 ms real sleep plus a
        // looper idle wait for the first scroll.
        for (int i = 0; i < 500 && text.getScrollY() == 0; i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(text.getScrollY() > 0);
    }

    @Test
    public void marqueeTakesAClearBackgroundAndScrollsOnlyWhileShown() {
        start();
        MarqueeView marquee = new MarqueeView(activity);
        // An alpha ratio of 0 gives a fully transparent background color, 0.
        marquee.setAlphaRatio(0);
        assertEquals(0, ((ColorDrawable) marquee.getBackground()).getColor());
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(marquee);
        marquee.setScrollSpeed(1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ViewGroup.MarginLayoutParams text = (ViewGroup.MarginLayoutParams) marquee.findViewById(R.id.tv_content).getLayoutParams();
        // After 1 s on screen at speed 1, the text has moved up, so its top margin is negative.
        int top = text.topMargin;
        assertTrue(top < 0);
        content.removeView(marquee);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // While detached, the margin stays the same over 2 s, so no scrolling happens off screen.
        assertEquals(top, text.topMargin);
        content.addView(marquee);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Once attached again, scrolling resumes from where it stopped and the margin keeps
        // falling.
        assertTrue(text.topMargin < top);
    }

    private BluetoothDevice connectA2dp(String name) {
        // Creates a device with a fixed address and the given name, connected over A2DP, and sets
        // it as the adapter's A2DP proxy so the app finds it at start.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadowOf(a2dp).addDevice(device, BluetoothProfile.STATE_CONNECTED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        return device;
    }

    @Test
    public void remoteButtonOfTheMicStartsAndStopsRecording() throws Exception {
        freeSpace();
        BluetoothDevice mic = connectA2dp("V-Mic");
        start();
        // The title shows the connected device's name, and App keeps that device.
        assertEquals("V-Mic", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(mic, App.bluetoothDevice);
        App app = (App) RuntimeEnvironment.getApplication();
        app.onRead(mic, new byte[]{(byte) 0xBB, 0x01});
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.countdownview).getVisibility());
        // One second into the 3 s countdown.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A press during the countdown neither cancels nor restarts it.
        app.onRead(mic, new byte[]{(byte) 0xBB, 0x01});
        // 1000 + 2100 = 3100 ms in total, which ends the first countdown; recording now shows that
        // the second press did not restart it, since a restart would need 3 s more.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertTrue(kit().isRecording());
        // A press during recording stops it.
        app.onRead(mic, new byte[]{(byte) 0xBB, 0x01});
        idle();
        assertFalse(kit().isRecording());
    }

    @Test
    public void remoteButtonIsIgnoredForOtherDevicesAndInTheBackground() throws Exception {
        freeSpace();
        BluetoothDevice other = connectA2dp("Headset");
        start();
        App app = (App) RuntimeEnvironment.getApplication();
        // A device with another name is ignored.
        app.onRead(other, new byte[]{(byte) 0xBB});
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.countdownview).getVisibility());

        shadowOf(other).setName("V-Mic");
        ActivityManager.RunningAppProcessInfo cached = new ActivityManager.RunningAppProcessInfo(
                activity.getPackageName(), android.os.Process.myPid(), null);
        // With the app's process reported as cached, a press from the expected device is ignored
        // too.
        cached.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(cached));
        app.onRead(other, new byte[]{(byte) 0xBB});
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.countdownview).getVisibility());
    }

    @Test
    public void noDeviceTitleAsksToTurnBluetoothOn() {
        // With Bluetooth off and no A2DP device connected, the title asks the user to turn
        // Bluetooth on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.A2DP,
                Shadow.newInstanceOf(BluetoothA2dp.class));
        start();
        TextView title = activity.findViewById(R.id.tv_title);
        assertEquals(activity.getString(R.string.title_no_bluetooth_connected), title.getText().toString());
        title.performClick();
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Tapping the title requests that Bluetooth be enabled.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, next.getAction());
    }

    @Test
    public void topBarMenuOpensTheWorks() {
        start();
        click(R.id.iv_menu);
        assertEquals(WorksActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstBackOnlyWarns() {
        start();
        // onKeyDown is called directly, so only the activity's own back handling runs.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // The first back press only shows the warning toast and leaves the activity running.
        assertFalse(activity.isFinishing());
    }
}
