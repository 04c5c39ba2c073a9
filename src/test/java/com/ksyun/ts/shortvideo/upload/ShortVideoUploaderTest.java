/*
 * Tests of the uploader against a local KMS API server. setUp starts the server and points
 * ksvs.api.url at it. It writes a clip with the bytes "VIDEO" and makes an uploader whose listener
 * records info statuses with their messages, and error codes. The work finishes off the test
 * thread, so waitFor polls the main looper until a condition holds and then asserts it. tearDown
 * releases the uploader, clears the property and stops the server. The cases are a local save,
 * probing video info and a thumbnail, and uploads refused by the server.
 */
package com.ksyun.ts.shortvideo.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Looper;

import com.ksyun.kms.KmsApiServer;
import com.ksyun.ts.shortvideo.KSVSError;
import com.ksyun.ts.shortvideo.KSVSShortVideoManager;
import com.ksyun.ts.shortvideo.common.model.MediaInfo;
import com.ksyun.ts.shortvideo.common.util.FileUtil;
import com.ksyun.ts.shortvideo.kit.IKSVSShortVideoListener;
import com.ksyun.ts.shortvideo.kit.IKSVSShortVideoUpload;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShortVideoUploaderTest {
    /**
     * Synchronized because callbacks may be added from worker threads while waitFor reads the
     * size.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private Application app;
    private IKSVSShortVideoUpload upload;
    private String video;
    private KmsApiServer kms;

    @Before
    public void setUp() throws Exception {
        kms = KmsApiServer.start();
        System.setProperty("ksvs.api.url", kms.getUrl());
        app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "clip.mp4");
        Files.write(file.toPath(), "VIDEO".getBytes());
        video = file.getPath();
        upload = new KSVSShortVideoManager(app).createVideoUpload();
        upload.setIKSVSShortVideoListener(new IKSVSShortVideoListener() {
            @Override
            public void onInfo(String type, Bundle data) {
                events.add("info " + data.getInt(KSVS_LISTENER_BUNDLE_STATUS_INT) + " " + data.getString(KSVS_LISTENER_BUNDLE_MESSAGE));
            }

            @Override
            public void onError(String type, int code, Bundle data) {
                events.add("error " + code);
            }

            @Override
            public void onProgress(String type, int mediaPercent, int total) {
            }
        });
    }

    @After
    public void tearDown() {
        upload.release();
        System.clearProperty("ksvs.api.url");
        kms.stop();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 500 rounds, each idling the main looper then sleeping 10 ms, so about 5 s before
        // the assert below fails.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    @Test
    public void saveLocalCopiesIntoTheCameraFolderOrReportsItsError() throws Exception {
        upload.saveLocal(video, "title");
        waitFor(() -> events.size() == 1);
        // The copy is named after the title in the camera folder, and its path is the info
        // message.
        String saved = FileUtil.getCameraDir(app) + "/title.mp4";
        assertEquals("info " + IKSVSShortVideoUpload.UPLOAD_INFO_SAVE_LOCAL + " " + saved, events.get(0));
        assertEquals("VIDEO", new String(Files.readAllBytes(new File(saved).toPath())));

        // A source that does not exist gives UPLOAD_ERROR_SAVE_LOCAL and no saved file.
        upload.saveLocal(video + ".missing", "other");
        waitFor(() -> events.size() == 2);
        assertEquals("error " + IKSVSShortVideoUpload.UPLOAD_ERROR_SAVE_LOCAL, events.get(1));
    }

    @Test
    public void videoInfoAndThumbnailComeFromTheProbe() throws Exception {
        DataSource source = DataSource.toDataSource(video);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_BITRATE, "800000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        Bitmap frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        // The frame is keyed at 2000 * 1000 = 2,000,000 µs, the microseconds
        // MediaMetadataRetriever times frames in; getVideoThumbnail below asks for 2000 ms.
        ShadowMediaMetadataRetriever.addFrame(source, 2000 * 1000L, frame);
        final List<Object> answers = Collections.synchronizedList(new ArrayList<>());
        IKSVSShortVideoUpload.IKSVSShortVideoInfoListener listener = new IKSVSShortVideoUpload.IKSVSShortVideoInfoListener() {
            @Override
            public void onVideoThumbnail(Bitmap bitmap) {
                answers.add(bitmap);
            }

            @Override
            public void onVideoInfo(long duration, int width, int height, int rotation) {
                answers.add(duration + " " + width + "x" + height + " " + rotation);
            }
        };
        upload.getVideoInfo(video, listener);
        shadowOf(Looper.getMainLooper()).idle();
        // One idle is enough for the info. The bitrate is registered but is not part of the
        // callback.
        assertEquals("[5000 640x360 90]", answers.toString());

        upload.getVideoThumbnail(video, 2000, listener);
        Field stream = ShortVideoUploader.class.getDeclaredField("disposable");
        stream.setAccessible(true);
        // Read at once after the call, before the frame arrives, so the test holds the
        // subscription that will deliver it.
        Disposable sampling = (Disposable) stream.get(upload);
        waitFor(() -> answers.size() == 2);
        // The second answer is the registered red frame.
        assertTrue(frame.sameAs((Bitmap) answers.get(1)));
        // The delivered frame ends its stream and the stream's sampling timer.
        assertTrue(sampling.isDisposed());
    }

    @Test
    public void uploadsStopAtTheRefusedConfigRequest() throws Exception {
        // A missing file is refused as KSVS_UPLOAD_NOT_FILE without any request to the server.
        upload.uploadOtherFile("uid", video + ".missing");
        upload.uploadOtherFile("uid", video);
        waitFor(() -> events.size() == 2);
        // A second file on the same uploader is answered too.
        upload.uploadOtherFile("uid", video);
        waitFor(() -> events.size() == 3);
        // A video upload with an empty media info is refused the same way as the file uploads.
        upload.uploadVideo("uid", new MediaInfo(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), new int[0]);
        waitFor(() -> events.size() == 4);
        assertEquals("error " + KSVSError.KSVS_UPLOAD_NOT_FILE, events.get(0));
        for (int i = 1; i < 4; i++) {
            assertEquals("error " + KSVSError.KSVS_SERVER_ACCESSDENIED, events.get(i));
        }
        // Three requests: the two uploads of the existing file and the video upload. The missing
        // file sent none.
        assertEquals(3, kms.getRequestCount());
    }
}
