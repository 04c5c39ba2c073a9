/*
 * Tests of the player view against a local KMS API server. setUp starts the server, points the
 * ksvs.api.url system property at it, and builds the view in an activity. Its listener records
 * each error as "code status". tearDown undoes all of this in reverse: it releases the auth
 * singleton, clears the property and stops the server. Server answers come back asynchronously, so
 * awaitTwoErrors polls the main looper until both expected refusals arrive.
 */
package com.ksyun.ts.shortvideo.kit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.google.gson.Gson;
import com.ksyun.kms.KmsApiServer;
import com.ksyun.ts.shortvideo.KSVSError;
import com.ksyun.ts.shortvideo.common.auth.AuthManager;
import com.ksyun.ts.shortvideo.common.model.MediaInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KSVSShortVideoPlayerViewTest {
    private KmsApiServer kms;
    private KSVSShortVideoPlayerView view;
    /**
     * Synchronized because the callbacks may be added from another thread while the test polls the
     * list's size.
     */
    private final List<String> errors = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        kms = KmsApiServer.start();
        System.setProperty("ksvs.api.url", kms.getUrl());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new KSVSShortVideoPlayerView(activity);
        view.setIKSVSShortVideoListener(new IKSVSShortVideoListener() {
            @Override
            public void onInfo(String type, Bundle data) {
            }

            @Override
            public void onError(String type, int code, Bundle data) {
                errors.add(code + " " + data.getInt(KSVS_LISTENER_BUNDLE_STATUS_INT));
            }

            @Override
            public void onProgress(String type, int mediaPercent, int total) {
            }
        });
    }

    @After
    public void tearDown() {
        // The requests' signing made the auth singleton; drop it with this test's server.
        AuthManager.getInstance(RuntimeEnvironment.getApplication()).release();
        System.clearProperty("ksvs.api.url");
        kms.stop();
    }

    @Test
    public void theVideosInfoIsRefusedByTheServerAndReported() throws Exception {
        // A null media info is reported at once as KSVS_PLAYER_MEDIAINFO_NULL with status 0.
        view.setDataSourceForStart("uid", null);
        // An empty media info triggers a server request. The refusal is reported as
        // KSVS_PLAYER_UPLOAD_INFO_ERROR, with KSVS_SERVER_ACCESSDENIED as its status.
        view.setDataSourceForStart("uid", new MediaInfo());
        awaitTwoErrors();
        // One request in all: the null call never reached the server.
        assertEquals(1, kms.getRequestCount());
        assertEquals("[" + KSVSError.KSVS_PLAYER_MEDIAINFO_NULL + " 0, " + KSVSError.KSVS_PLAYER_UPLOAD_INFO_ERROR
                + " " + KSVSError.KSVS_SERVER_ACCESSDENIED + "]", errors.toString());
    }

    @Test
    public void aStoredUrlPlaysAtOnceOnlyBeforeItExpires() throws Exception {
        String url = "http://127.0.0.1/video.mp4";
        // The shadow player is given a 3000 ms duration and no preparation delay for this URL, so
        // the view can start playing it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // A URL that expired a minute ago adds no child view, so playback waits for the server.
        view.setDataSourceForStart("uid", media(url, System.currentTimeMillis() - 60000));
        assertEquals(0, view.getChildCount());
        // A URL valid for another hour adds one child at once.
        view.setDataSourceForStart("uid", media(url, System.currentTimeMillis() + 3600000));
        assertEquals(1, view.getChildCount());
        // Both calls also ask the server; their refusals are awaited so that none reaches a later test.
        awaitTwoErrors();
    }

    private void awaitTwoErrors() throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s, ending early at two errors. It asserts nothing
        // itself; callers check the list.
        for (int i = 0; i < 500 && errors.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static MediaInfo media(String url, long urlExpire) {
        // Built through Gson because the JSON keys Url and UrlExpire are how MediaInfo receives
        // these fields here.
        return new Gson().fromJson("{\"Url\":\"" + url + "\",\"UrlExpire\":" + urlExpire + "}", MediaInfo.class);
    }
}
